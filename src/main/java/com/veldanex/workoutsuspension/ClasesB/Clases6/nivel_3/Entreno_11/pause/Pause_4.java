/*
 * Runs a 40-second rest countdown before the next exercise, with whole seconds, a draining
 * progress bar, an animated exercise GIF, a bottom banner and a preloaded interstitial ad.
 * onCreate wires everything together: a CountDownTimer ticks every 100 ms, and while the shared
 * isPaused and isCanceled flags are both false it updates the display and stores timeRemaining.
 * Any click that sets isPaused makes the next tick cancel the timer, and the continue button
 * builds a new timer from timeRemaining. When a timer finishes unpaused, it optionally whistles
 * and speaks the exercise name, then opens MainActivity4 and finishes the task stack beneath it.
 * The left and right arrows jump straight to MainActivity3 or MainActivity4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Sits between MainActivity3, reached with the left arrow, and MainActivity4, reached with the
 * right arrow or when the countdown ends; the timer callbacks and click listeners coordinate only
 * through the fields below.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and banner requests, so that device is
     * served test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";   // dispositivo de prueba

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Pause length in seconds; both timers divide by duration * 10 so the bar goes from 100 at the
     * start down to 0 at the end, e.g. 40 gives a divisor of 400 ms per progress point.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen while running; the continue button starts its new timer from
     * this value, so it holds the time left at the moment of pausing.
     */
    private long timeRemaining = 0;
    /**
     * Set by the info, details, close, share, pause and back actions and by both arrows; the
     * running timer checks it on each tick and cancels itself, and onFinish returns early while it
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through an arrow or the exit button; continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Kept in fields so the listeners and timer callbacks can read them; ejercicio0Name is spoken
     * only when going back with the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ORIENTACION PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // CONTENT
        setContentView(R.layout.activity_clase_ejercicio);

        // BUTTON INFO CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF the same way as the pause button, but without the spoken
        // cue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_4.this);
            }
        });

        // STRINGS A MOSTRAR
        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";

        // TITULO DEL EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if the asset
        // can't be opened, the image stays empty and the countdown still runs.
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // IMAGEN NUMERO EJERCICIO
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN MAS GRANDE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // ALERT DIALOG INFO EJERCICIO
        String titulo1 = ejercicioName;
        String ejercicioDesc1 = ejercicioDesc;
        String ejercicioGif1 = ejercicioGif;
        String ejercicioVideo1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen pauses the countdown, so on return the timer stays stopped
        // until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", ejercicioDesc1);
                i.putExtra("gif", ejercicioGif1);
                i.putExtra("video", ejercicioVideo1);
                startActivity(i);
            }
        });

        // ADVIEW
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // TEXT PAUSE - PREPARATE
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // SHARED PREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);

        // DURACION DE LA PAUSA EN SEGUNDOS
        String duration1 = "40";
        // Pause length in seconds, parsed from the string above; it feeds both millisInFuture and
        // the progress divisor.
        duration = Integer.parseInt(duration1);

        // PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so the shrinking progress drains from the opposite side.
        progressBar.setRotation(180);       // ROTO EL PROGRESS BAR 180 GRADOS

        // TIMER
        textView = findViewById(R.id.timer);

        // INSTANCIO TTSMAnaager
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that the finish callback and the buttons can
        // queue speech.
        ttsManager.init(Pause_4.this);

        // COUNTDOWNTIMER PAUSE
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        // With 100 ms ticks the text shows whole seconds by integer division, e.g. 39950 ms left
        // shows "39".
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if ((!isPaused) && (!isCanceled)) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 20000 ms left / (40 * 10) = 50, so the bar is half full halfway
                    // through the pause.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the first tick after the flag is
                    // set cancels it, leaving timeRemaining at the last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a timer reaching its end after a pause or exit would still
                // navigate to the next exercise.
                if (isPaused || isCanceled) return;
                // PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                // RESETEO EL PROGRESS BAR
                progressBar.setProgress(0);
                // Ir a la actividad siguiente después de la pausa
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//quitar animación para abrir otra activity
                // Finishes this activity and the ones beneath it in the task, so going back from
                // MainActivity4 does not return to this pause.
                finishAffinity();
            }
        }.start();

        // BOTON X
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirmation dialog and pauses; dismissing the dialog leaves the
                // countdown stopped until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then sends a fixed text through the system share chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so pressing continue while the countdown runs cannot
                // start a second timer.
                if (!isPaused) return;
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                // GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // ReinicIo el COUNTDOWNTIMER con el tiempo restante
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;
                // The old timer is cancelled so that two timers never update the bar and text at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining while keeping the original duration for the progress
                // scale; e.g. paused at 25300 ms, it runs 25.3 s more and the bar resumes at 25300
                // / 400 = 63.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if ((!isPaused) && (!isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // TTS
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        // RESETEO el PROGRESS BAR
                        progressBar.setProgress(0);
                        // Ir a la actividad siguiente después de la pausa
                        Intent intent2 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);//quitar animación para abrir otra activity
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused; the timer then cancels itself on its next tick,
                // and the spoken cue respects the "voz" setting.
                gifImageView.stopAnimation();
                isPaused = true;
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        // BOTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from navigating as well; this path uses finish, not finishAffinity, so
                // the earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name.
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent3 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);//quitar animación para abrir otra activity
                finish();
            }
        });

        // BOTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Going forward announces the same exercise name that the end of the countdown
                    // would.
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);//quitar animación para abrir otra activity
                finish();
            }
        });

        // A listener reloads the interstitial after each close so a fresh ad can be ready for the
        // next show; the first load happens at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // NEW REQUEST
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself keeps running unless it
        // was paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the same confirmation dialog and pause as the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance is enough to show the dialog, because the constructor sets it up and
     * calls show; as an inner class it reaches the activity's flags and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // DIALOG
            Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // BUTTON CERRAR
            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);

            // BUTTON SALIR
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);

            // BUTTON CONTINUAR
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            // BUTTONES
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing and continuing only dismiss the dialog; the countdown stays paused
                    // until the screen's continue button is used.
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit finishes the task stack beneath this activity, opens the routine
                    // screen, shows the interstitial and sets isCanceled so a timer reaching its
                    // end cannot navigate afterwards.
                    dialogCerrarRutina.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    /**
     * Anuncio intersticial
     */
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every interstitial close, so each shown ad is
        // followed by a new load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Cargamos Banner
     */
    private void setUpBottomBanner() {
        // Loads the bottom banner once; the listener callbacks are left empty.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**************************************
     * Ciclo de vida del AdView             *
     **************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Guarded against null so these lifecycle methods do not fail if the banner view is
        // missing.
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
        // Cancelling here stops tick and finish callbacks from reaching views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
