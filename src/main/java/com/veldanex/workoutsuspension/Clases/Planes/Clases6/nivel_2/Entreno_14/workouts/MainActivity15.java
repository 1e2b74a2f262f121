/*
 * Runs one timed exercise screen. It loads the exercise's GIF from assets, starts a 35-second
 * countdown that updates a text label and a progress bar every 100 ms, and wires buttons for
 * pause, resume, back, info, share and close. The timers and most click handlers share the
 * isPaused and isCanceled flags and timeRemaining. A flag set by a handler makes the running timer
 * call cancel() on its next tick, and Continue starts a new timer from timeRemaining. When a
 * countdown reaches zero with neither flag set, onCountdownFinish shows the end text and gives the
 * whistle and voice cues according to the preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It also scales the progress bar, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that stops the exercise. A running timer that sees it true on a tick
     * calls cancel() and leaves timeRemaining at its last value.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the back arrow or the exit dialog. Like isPaused, it
     * stops the timer on its next tick and keeps onFinish from announcing the end; Continue clears
     * it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick while running. It is 0 before the first tick and after
     * onCountdownFinish, and that value makes Continue do nothing.
     */
    private long timeRemaining = 0;

    /**
     * Reloaded each time an ad is closed, so the exit dialog can show one.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    // Publicidad
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Imagen ayuda "Más info"
        ImageView imageViewAyuda = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused halts the countdown while the info dialog is open;
        // the user resumes with Continue.
        imageViewAyuda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;//Pausa contador
                new DialogInfoClases6Nivel2Entreno14(MainActivity15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif= "z64.gif";
        ejercicioVideo= "kJTcAzsC1Go";


        //Titulo del ejercicio
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //Imagen del ejercicio
        ImageView imageViewImagenEjercicio = findViewById(R.id.image);
        imageViewImagenEjercicio.setImageResource(R.drawable.clases_06);


        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If the
        // asset cannot be opened, the GIF view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Enviar info a la actividad detail activity
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutVerMas = findViewById(R.id.info);
        linearLayoutVerMas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;//Pausa contador
                // Opens the detail screen with the four extras keyed by name. The countdown stays
                // paused until Continue is pressed after returning.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //Imagen materiales necesarios

        ImageView imageViewMaterial1 = findViewById(R.id.ejer10);
        imageViewMaterial1.setImageResource(R.drawable.ic_tool_8);
        ImageView imageViewMaterial2 = findViewById(R.id.ejer11);
        imageViewMaterial2.setVisibility(View.GONE);
        ImageView imageViewMaterial3 = findViewById(R.id.ejer12);
        imageViewMaterial3.setVisibility(View.GONE);
        ImageView imageViewMaterial4 = findViewById(R.id.ejer13);
        imageViewMaterial4.setVisibility(View.GONE);
        ImageView imageViewMaterial5 = findViewById(R.id.ejer14);
        imageViewMaterial5.setVisibility(View.GONE);
        ImageView imageViewMaterial6 = findViewById(R.id.ejer15);
        imageViewMaterial6.setVisibility(View.GONE);



        //Preferencias de voz y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        //Tiempo timer
        duration = Integer.parseInt("35");


        //behaviour view
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);
        // 35 seconds becomes 35000 ms for the first timer.
        final long millisInFuture = duration * 1000;


        //REANUDAR LA CUENTA ATRAS Boton Continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns when not paused, so no second timer starts while one is running. It also
                // returns when timeRemaining is 0, which means the countdown has ended or no tick
                // has run yet.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el contador
                isCanceled = false;
                // Resume starts a fresh CountDownTimer from the last ticked value. The old timer
                // cancels itself on its next tick once isPaused was set, so only one timer updates
                // the view after a resume. Continue does nothing unless the countdown is paused and
                // has time left.
                long timeRemainingLocal = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el contador desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemainingLocal, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0 to 100 value. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after a pause or exit was requested ends
                        // silently.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // voz defaults to true, so the resume cue is spoken unless the preference has been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }
            }
        });

        //Boton pausar
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pause only sets the flag. The active timer notices it on its next tick, and
        // timeRemaining keeps the last value that was shown.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }

                isPaused = true; // Pausar el contador
            }
        });

        //Boton atras
        ImageView imageViewPrevious = findViewById(R.id.left);
        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer cancels instead of
                // running onCountdownFinish on a finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's name.
                    ttsManager.initQueue(temp + ejercicio);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so Pause_15 replaces this screen
                // without a visible switch.
                MainActivity15.this.overridePendingTransition(0,0);
                finish();
            }
        });



        //Imagen finalizar ejercicio off
        ImageView imageViewok = findViewById(R.id.right);
        // The next-exercise control is hidden here. When the countdown ends, this screen stays
        // open and shows the end text.
        imageViewok.setVisibility(View.GONE);

        //CLOSE WORKOUT DIALOG//
        ImageView imageViewButtonCerrarSesion = findViewById(R.id.buttonClose);
        imageViewButtonCerrarSesion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the created instance is not kept.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE WORKOUT//
        ImageView imageViewButtonShare = findViewById(R.id.buttonShare);
        imageViewButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");


                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        //Progressbar
        progressBar.setRotation(180);

        //inicia contador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Same tick logic as the resume timer. The first timer covers the full duration; later
            // timers created by Continue replace it in countDownTimer.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
                    }  else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



        // Initialize the banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Interstitial ad
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloading on close keeps an ad ready for the next show() from the exit dialog.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Loads the first interstitial right away, so it has time to be ready before the user
        // exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, for example after returning from
        // the detail screen, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while the
        // dialog is shown.
        new DialogCerrarRutina( MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from onFinish when neither flag is set. It resets the bar and timeRemaining,
     * shows the end string and stops the GIF. It then plays the whistle (pito) and the spoken end
     * (voz), each when its preference is on, both defaulting to true. Unlike the back arrow, it
     * stays on this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String temp = getResources().getString(R.string.end);
            ttsManager.initQueue(temp);
        }
    }

    /**
     * Builds and shows a dialog with no title, cancelable, over a transparent background. Its
     * close icon and its Continue button only dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView imageViewCerrarCuadroDialogo = dialog.findViewById(R.id.buttonCerrar);


            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrarCuadroDialogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity in the task, then the plan screen is started fresh.
                    finishAffinity();
                    startActivity (new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    mInterstitialAd.show();
                    // Setting isCanceled stops any timer that is still scheduled on its next tick.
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
    }////////////////////FIN CLASE CUADRO DIALOGO

    private void setUpBottomBanner(){

        // The banner request carries the same test device id as the interstitial requests.
        final AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest); // start the ad request
        // Assign an ad listener to do stuff while the ad loads
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    // onResume Applies to the "BottomBanner" ad
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; the null check guards the lifecycle callbacks.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // onPause Applies to the "BottomBanner" ad
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // onDestroy of Activity applies to the "BottomBanner" ad
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer currently held, so no further ticks touch the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial Ad
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device id and loads it into the same
        // interstitial object.
        final AdRequest interstitialAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialAdRequest);
    }


}
