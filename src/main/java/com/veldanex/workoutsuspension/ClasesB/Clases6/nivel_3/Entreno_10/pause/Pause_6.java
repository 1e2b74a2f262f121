/*
 * Shows a ten-second rest countdown before the sixth exercise of a suspension workout, then opens
 * the exercise screen. onCreate wires every control. A CountDownTimer ticks every 100 ms, writes
 * whole seconds and a remaining percentage to the timer text and progress bar, and saves the
 * millis left in timeRemaining. The isPaused and isCanceled flags are shared by all handlers:
 * pausing actions set isPaused, the timer calls cancel() on its next tick, and Continue builds a
 * fresh timer from timeRemaining. When a timer finishes unpaused it may play a whistle and speak
 * the exercise name, depending on preferences, then opens MainActivity6 and calls finishAffinity;
 * banner and interstitial ads are loaded at creation.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the millis left into the progress value shown by both
     * timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the countdown; both timers check it on each tick
     * and in onFinish, and Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the left and right buttons and the exit dialog, so a timer still running neither
     * updates nor navigates after leaving; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Millis left at the last tick; it starts at 0 and becomes the length of the timer that
     * Continue creates.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken by the left button, while ejercicioName is spoken by the right
     * button and by the finishing timers.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog only pauses; the countdown stays stopped until Continue is
        // tapped.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(Pause_6.this);
            }
        });

        //Titulos del ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //Obtener GIF de la descripción del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Reads the whole GIF asset into memory for the view; if it can't be read, the
            // IOException is swallowed and no animation is started.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        //Establecer círculo del ejercicio
        ImageView circulo = findViewById(R.id.ejer6);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with red.
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Obtener imagen del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //Obtener nombre del ejercicio actual
        final String titulo = ejercicioName;
        //Obtener descripción del ejercicio actual
        final String desc = ejercicioDesc;
        //Obtener path del gif del ejercicio actual
        final String gif = ejercicioGif;
        //Obtener path del video del ejercicio actual
        final String video = ejercicioVideo;

        //Abre la pantalla de detalle con el título, la descripción, el gif y el video del ejercicio
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening the detail screen stops the countdown on its next tick,
                // so on return the user must tap Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this , DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de la pausa en segundos
        duration = Integer.parseInt(10+""); //10 es el valor por defecto

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /*CountDownTimer((duracion en millis), intervalo de tiempo)*/
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // On the first tick after a pause or cancel, the timer calls cancel() on itself
            // instead of updating, so the display freezes at its last value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division shows whole seconds left, e.g. 7 300 ms displays 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so 7 300 ms gives progress 73 and the
                    // full 10 000 ms gives 100.
                    progressBar.setProgress((int)(millisUntilFinished/(duration*10))); //porcentaje de tiempo restante

                    timeRemaining = millisUntilFinished;

                } else cancel();
            }

            // Continue does nothing while the countdown runs, so only one timer counts down.
            public void onFinish() {
                // Keeps a timer that was paused or left from playing sounds or opening the next
                // screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and voice preferences default to on when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext()); //Silbato
                }

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                // Drops the transition animation; finishAffinity then closes this activity and
                // those below it in the task with the same affinity, so Back can't return to this
                // rest screen.
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button and Back both show the exit dialog and pause; dismissing the
                // dialog leaves the countdown paused until Continue.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the app's store link as plain text through a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it hasn't reached a tick where it cancels itself,
                // e.g. Pause then Continue within 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, so progress resumes where it
                            // stopped: 4 200 ms left gives 42.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;

                        } else cancel();
                    }

                    // Same finish steps as the first timer, so a resumed countdown ends the same
                    // way.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick and timeRemaining keeps the
                // last ticked value, at most 100 ms behind.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer neither updates nor finishes after
                // leaving; finish() closes only this activity, unlike the finishAffinity used when
                // the timer ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips the rest of the countdown and opens MainActivity6 at once.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------- ADS -------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so one can be loaded for the
        // next exit.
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

        // Restarts the GIF whenever the screen becomes visible again, even if isPaused is still
        // true after returning from the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    //AL PULSAR EL BOTÓN DE ATRÁS SE MUESTRA EL CUADRO DE DIALOGO PARA CERRAR LA RUTINA
    public void onBackPressed() {
        // Replaces the default Back behaviour: the screen closes only through the dialog's exit
        // button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; callers create it and drop
     * the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            //CUADRO DE DIALOGO PARA CERRAR LA RUTINA
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //AQUI LLAMAMOS AL LAYOUT DISEÑADO PARA EL MENU DE LA CLASE
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //ESTABLECEMOS LAS VARIABLES ASOCIADAS A LOS ELEMENTOS DEL LAYOUT

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither resumes the
            // countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task before starting the workout's screen and showing the
                    // interstitial; isCanceled then keeps any timer from finishing afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    private void requestNewInterstitial() {
        // Each request lists DEVICE_ID as a test device; the same builder is used for the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Banner refresh follows the activity: resumed here and paused in onPause.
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
        // Cancels whichever timer is current, the first one or the one Continue made, before the
        // banner is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
