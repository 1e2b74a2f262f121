/*
 * Shows a rest screen that counts down 35 seconds before the next exercise. A 100 ms timer updates
 * a seconds label and a progress bar, then optionally whistles and speaks, and starts the next
 * screen. The isPaused and isCanceled flags coordinate every control with the timer: controls that
 * cover the screen set isPaused, the next tick cancels the timer, and continue rebuilds it from
 * timeRemaining. The left button goes back to MainActivity7, and the right button or the end of
 * the countdown goes to MainActivity8. A bottom banner follows the activity lifecycle, and an
 * interstitial ad is loaded in onCreate, reloaded after each close, and shown when the user exits
 * the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.Clase5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.DialogInfoClases5Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 10: counts down, then opens MainActivity8, with controls to
 * pause, resume, skip, go back or quit.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Used as the test device in both the banner request and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created at the end of onCreate. It is shown only from the exit dialog's exit button and
     * reloaded each time it closes.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It is also the divisor for the progress
     * value in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that covers or leaves the screen. A running timer cancels itself on the
     * next tick once it is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left for good. It stops any timer still running from opening
     * MainActivity8 in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display, used as the length of the timer
     * built by continue. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is the previous exercise's name, spoken by the left button. The other four
     * describe the upcoming exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock prevents recreation on rotation, which would rerun onCreate and
        // restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(Pause_8.this);
            }
        });

        // Ejercucion anterios y sugerido
        ejercicio0Name = getResources().getString(R.string.z15);
        // The previous exercise is z15 and the upcoming one is z78. The GIF value is an asset file
        // name, and the video string is passed on unchanged.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the full GIF asset into memory for GifImageView. On IOException nothing is shown
        // and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer_8 = findViewById(R.id.ejer8);
        ejer_8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the ejer8 icon entirely with colorRojo while keeping its shape.
        ejer_8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clases05 = findViewById(R.id.image);
        clases05.setImageResource(R.drawable.clases_05);

        //INFO
        final String titulo1 = ejercicioName;
        // Final copies that the anonymous info listener can capture.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads these four extras by these exact keys.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // adview con Google AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once. The lifecycle methods further down resume, pause and destroy it.
        setUpBottomBanner();

        //PANTALLA PAUSA
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //INICIO DE SHARE PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the rest at 35 seconds, so TimerEntreno below is 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty toward the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS must be initialised before the timer's onFinish or any button queues speech.
        ttsManager.init(this);

        //CUENTA ATRAS
        final long TimerEntreno = duration * 1000;
        // Every 100 ms the label shows whole seconds (20999 / 1000 = 20) and progress shows millis
        // / 350, which runs from 100 at 35000 ms down to 0.
        countDownTimer = new CountDownTimer(TimerEntreno, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag makes the tick cancel the timer instead of updating, so timeRemaining
                // keeps the last displayed value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or cancelled timer that still reaches its end must not move on to the
                // next exercise.
                if (isPaused || isCanceled) return;
                // Both the whistle ("pito") and speech ("voz") default to on when the preference
                // has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the ones below it in the task, so back
                // from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the GIF and countdown. Its close and continue
                // buttons leave the pause in place.
                new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first because the chooser covers the screen. The text sent is the
                // app's store address.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can resume. Both flags are cleared before the new timer
                // starts, because a tick that sees either set would cancel it at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //CUENTA ATRAS
                long Timer = timeRemaining;
                // The previous timer stops itself only on its next tick, so it is cancelled here
                // before countDownTimer is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress divisor is still the full duration, so resuming with 7000 ms left
                // shows 7000 / 350 = 20, not 100.
                countDownTimer = new CountDownTimer(Timer, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag. The timer then cancels itself on its
                // next tick, and the announcement plays only when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //ANTERIOR EJERCICIO
        ImageView buttonAnt = findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and keep its onFinish from also opening
                // MainActivity8. It then speaks the previous exercise's name and returns to
                // MainActivity7 with finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE EJERCICIO
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause. It stops the timer the same way, speaks the
                // upcoming exercise's name and opens MainActivity8 immediately.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // anuncios con Google AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Requesting a new ad whenever one is closed keeps another being fetched for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial as soon as the screen is created.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. A paused countdown stays paused
        // until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden, for example behind the detail screen or the
        // share chooser.
        gifImageView.stopAnimation();
    }

    // CUANDO PRECIONAS BOTON CERRAR DEL CELULAR
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of the default behaviour of finishing the
        // screen.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Personalizado para Salir/CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor creates and shows the exit dialog. The close and continue buttons only
         * dismiss it, so the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Exiting finishes this screen and those below it with the same affinity,
                    // starts the workout screen Clase5Nivel3Entreno6 and shows the interstitial.
                    // It then sets isCanceled so no timer moves on to MainActivity8.
                    dialog.dismiss();
                    finishAffinity();
                    Pause_8.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Para los anuncios LLAMA AL ANUNCIOS
    private void requestNewInterstitial() {
        // Builds a request with DEVICE_ID as a test device and loads it into mInterstitialAd. It
        // is called from onCreate and from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the bottom banner with its own test request. Its listener callbacks do nothing.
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
        // Resumes the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from reaching onFinish and opening MainActivity8
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
