/*
 * Runs one timed exercise screen. It shows the exercise title and an animated gif read from
 * assets, counts down 25 seconds on a progress bar and a timer text, and then moves on to the
 * Pause_4 screen. The countdown runs on a CountDownTimer whose callbacks read the shared isPaused
 * and isCanceled flags. Every button that leaves or interrupts the exercise sets those flags, and
 * only the continue button clears them and rebuilds the timer from timeRemaining. Voice prompts go
 * through TTSManager and the whistle through SoundPool, each gated by a preference that defaults
 * to true.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.Clase1Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_3;
import com.veldanex.workoutsuspension.Est.Clases.Clases1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, before the first timer starts, so the timer callbacks can
     * use it.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds. The progress calculation also uses it to scale the bar.
     */
    private int duration;

    /**
     * Set by pause, info, share, close, back, left and right, and cleared only by continue. While
     * it is true, a running timer cancels itself and onFinish does not navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set whenever the screen is left through left, right or the exit dialog, so a leftover timer
     * cannot move on to Pause_4 a second time.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private SharedPreferences sharedPref;

    /**
     * Milliseconds last shown by a tick, which continue uses to restart the countdown. It stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken in the prompts for the right button and for the natural end of the countdown.
     */
    String ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Variables de información

        ejercicioName = getResources().getString(R.string.est_22);
        ejercicioDesc = getResources().getString(R.string.Desc_est_22);
        // The same asset name is loaded below and passed to the detail screen.
        ejercicioGif ="est_22.gif";
        ejercicioVideo = "eDT5JzUUG2M";
        ejercicioNext = getResources().getString(R.string.est_04);

        // esconder los ejercicios.

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_01);

        ejer8.setVisibility(View.GONE); // para esconder el ejercicio.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole gif is read into memory because GifImageView takes a byte array rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif, la pantalla sigue sin animación
        }

        //strings de la informacion
        final String titu = ejercicioName;
        // Captured here, so the detail screen receives the values exactly as they were set above.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView tool3 = (ImageView)findViewById(R.id.ejer3);
        tool3.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open. Coming back restarts only
                // the gif through onStart, so the user must press continue to resume the timer.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration ends up as 25 seconds, giving a first countdown of 25000 ms.
        int time_tempo = 25 ;
        String duration2 = String.valueOf(time_tempo);
        duration = Integer.parseInt(duration2);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view has to be found first, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        //Botón Continuar

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so pressing continue during a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countdownTime = timeRemaining;
                // The old timer is cancelled so that only one timer's callbacks update the views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer stops itself on its next tick, at most 100 ms
                        // later, and leaves timeRemaining at the last shown value.
                        if (isPaused || isCanceled) {
                            this.cancel(); // Detener el temporizador si se pausa o cancela
                        } else {
                            // Integer division drops the fraction, so 24999 ms is shown as 24.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down in hundredths of the full duration. With a
                            // duration of 25 the divisor is 250, so 25000 ms gives 100, 12500 ms
                            // gives 50, and anything under 250 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A flag that is set after the last tick still blocks the move to the next
                        // screen here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can be handled,
                    // so it is not null here.
                    ttsManager.initQueue(texto);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause only sets the flag. The running timer stops on its next tick and keeps
                // timeRemaining at the last value shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that the running timer cancels itself and its onFinish
                // cannot open Pause_4 after this handler has already navigated.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the current exercise name, while the right button and the end of the
                    // countdown speak the next one.
                    ttsManager.initQueue(texto + name);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Passing 0 for both animations switches the screen change without a transition.
                overridePendingTransition(0, 0);
                // Finishing keeps this exercise off the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(texto + name);
                }

                // Same destination as onCountdownFinish, so skipping ahead lands where a finished
                // countdown would.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // boton cerrar entrenamiento.

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, and no reference to it is
                // kept. The exercise stays paused whichever dialog button is chosen.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir link de una app
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                // The store page address is sent as plain text through the system chooser, and the
                // exercise stays paused afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation turns the bar upside down, so it fills and empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, since the timer's finish and every voice prompt
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int countdownTime = duration * 1000; // Convertir duración a milisegundos
        // This first timer runs the full duration. Continue replaces it with a timer built from
        // timeRemaining.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel(); // Detener el temporizador si se pausa o cancela
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // anuncio al salir del ejercicio

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After each close a new interstitial is requested, so a later show has a freshly loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Initial load, so an ad can be ready when the exit dialog first shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the gif on return from another screen. The timer state is left as the
        // flags dictate.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button never closes the screen directly and leaving
        // always goes through the dialog.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onFinish, and only when neither flag is set.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            // Announces the next exercise just before its pause screen opens.
            ttsManager.initQueue(texto + name);
        }

        // Ir a la siguiente actividad
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Ventana pop up al cerrar el entrenamiento

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss the dialog, which has the same
            // effect as Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar acciones para los botones
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acciones para el botón Cerrar
                    dialog.dismiss(); // Cerrar el diálogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acciones para el botón Salir

                    startActivity(new Intent(getApplicationContext(), Clase1Activity.class));

                    // The interstitial is shown after the class screen has been started, and
                    // before this activity finishes.
                    mInterstitialAd.show();

                    // Keeps the timer, which the caller already paused, from navigating to Pause_4
                    // after the user has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog. isPaused stays true, so the countdown resumes only
            // through the on-screen continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acciones para el botón Continuar
                    dialog.dismiss(); // Cerrar el diálogo
                }
            });
            // Mostrar el cuadro de diálogo
            dialog.show();
        }


    }

    // bottom banner
    private void setUpBottomBanner() {
        // Add a test device and load the ad.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID) // Test ad.
                        .build();
        // The ad is requested before the listener is attached, and both listener callbacks do
        // nothing.
        mBottomBanner.loadAd(adRequest);

        // Add listener.
        mBottomBanner.setAdListener(
                new AdListener() {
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
            // The banner follows the activity lifecycle. The null check covers calls that come
            // before the view has been found.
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
        // Cancelling here stops a pending timer from calling onCountdownFinish on an activity that
        // has already been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // anuncio al salir entre ejercicios.
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
