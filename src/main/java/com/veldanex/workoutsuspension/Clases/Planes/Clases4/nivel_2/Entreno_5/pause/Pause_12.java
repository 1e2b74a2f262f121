/*
 * Runs a 55-second rest countdown between two exercises of a suspension-training workout, then
 * moves on to the next exercise screen. It shows the next exercise's title and animated GIF and
 * drains a progress bar. The countdown runs through a shared isPaused/isCanceled flag pair: pause,
 * info, share, close and back set isPaused, and the running timer cancels itself on its next tick.
 * The continue button restarts a fresh timer from the saved timeRemaining. When the time runs out
 * it plays a whistle and speaks the exercise name, each only if the user's preference allows it,
 * and then starts MainActivity12; the left and right buttons skip the wait, and banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single rest period; every handler below is wired up in onCreate, and the timer
 * callbacks read the flags that those handlers change.
 */
public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialized in onCreate before the countdown starts, so any timer callback or
     * button handler can queue speech through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the timer length and also the progress divisor in onTick.
     */
    private int duration;
    /**
     * Set by any interruption (pause, info, share, close, back, skip); the next onTick sees it and
     * cancels the timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current, so continue and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user skips or exits, so a timer tick that is still pending neither advances the
     * screen nor speaks.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue builds the new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ENABLE SCREEN ON PORTRAIT MODE ONLY
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // SHOW INFO ABOUT SCREEN AND CONTROLS DIALOG
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the rest period while the info
                // dialog is open; it resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno5 dialogInfoClases4Nivel2Entreno5 = new DialogInfoClases4Nivel2Entreno5(Pause_12.this);
            }
        });

        // LOAD STRINGS VALUES
        ejercicio0Name = getResources().getString(R.string.z33);
        // Next exercise's name, shown as the title, spoken when the rest ends or on skipping
        // forward, and passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // LOAD RESOURCES
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA"; // VIDEO ID

        // SET THE TITLE
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // PUT THE GIF ON A GIF IMAGE CONTAINER
        gifImageView = findViewById(R.id.gifImageView);
        // FROM ASSETS
        try {
            // Reads the whole GIF asset into memory for the view; if the asset can't be opened,
            // the exception is swallowed and the countdown still runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // FILL THE BAR WITH AN IMAGE
        ImageView ejercicios = findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // SET IMAGE FOR INFO QUICKLY AND OPEN A WINDOW WITH MORE INFO ABOUT THE EXERCISES
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so the rest does not expire
                // while the user reads the description.
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // LOAD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // SHOW THE PREPARATION TEXT
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // GET CONFIGURATION BY USER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // GET TIME FOR COUNTDOWN
        duration = Integer.parseInt("55");


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // READY TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // START A COUNTDOWN, ONCE FINISHED, START THE SOUND AND SIGHT POOL
        long millisInFuture = duration * 1000; // CONVERTIR LOS SEGUNDOS A MILISEGUNDOS
        // A 100 ms tick keeps the bar animation smooth, while the text changes only once per
        // second.
        long countDownInterval = 100; // 100 milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {


            @Override
            public void onTick(long timeInMillis) {

                // Once a flag is set, the next tick cancels this timer rather than skipping a
                // redraw, so onFinish is not reached by it; the last good value stays in
                // timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at 54999 ms the text shows 54.
                    textView.setText(String.valueOf(timeInMillis / 1000)); // MOSTRAR EL TIEMPO EN SEGUNDOS EN EL TextView
                    // Maps time left onto 0 to 100: timeInMillis / (55 * 10) gives 55000 / 550 =
                    // 100 at the start and 27500 / 550 = 50 halfway.
                    int progress = (int) (timeInMillis / (duration * 10)); // CALCULAR EL PROGRESO EN FUNCION AL TIEMPO ESTABLECIDO
                    progressBar.setProgress(progress); // ACTUALIZAR EL PROGRESO DEL PROGRESSBAR
                    timeRemaining = timeInMillis; // Guardar el tiempo restante
                } else {
                    cancel(); // Cancelar el countdown si está en pausa
                }
            }

            @Override
            public void onFinish() {
                // Guards against advancing after the user has paused or skipped away in the
                // meantime.
                if (isPaused || isCanceled) return;
                // Whistle and voice are both on by default when the user has never set these
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message); // ANNOUNCE THE NAME OF THE NEXT EXERCISA IF USER WANT IT
                }

                progressBar.setProgress(0); // AL FINAL LA BARRA PROGRESS SE CIERRA

                // ADVANCE TO THE NEXT MAIN ACTIVITY
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this rest screen along with the activities beneath it in
                // the task that share its affinity, so the workout goes on from MainActivity12
                // alone.
                finishAffinity();
            }
        }.start();

        // CLOSE WORKOUT DIALOG
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the exit dialog at once; the countdown stays paused even
                // if the user dismisses it, until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE WITH FRIENDS
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the rest period while the chooser is in front.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        //CONTINUE FROM THE PAUSE BUTTON
        ImageView buttonc = findViewById(R.id.continuar);
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, so pressing it while the timer runs cannot
                // start a second, parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the restart; for example, pausing at 30400
                // ms gives a new 30400 ms timer whose first tick shows 30 and sets progress 55.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first, so only this new timer drives the display from
                // now on.
                countDownTimer = new CountDownTimer(remaining, countDownInterval) {

                    @Override
                    public void onTick(long timeInMillis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeInMillis / 1000)); // MOSTRAR EL TIEMPO EN SEGUNDOS EN EL TextView
                            int progress = (int) (timeInMillis / (duration * 10)); // CALCULAR EL PROGRESO EN FUNCION AL TIEMPO ESTABLECIDO
                            progressBar.setProgress(progress); // ACTUALIZAR EL PROGRESO DEL PROGRESSBAR
                            timeRemaining = timeInMillis; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancelar el countdown si está en pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or skip during the resumed run
                        // blocks the transition.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message); // ANNOUNCE THE NAME OF THE NEXT EXERCISA IF USER WANT IT
                        }

                        progressBar.setProgress(0); // AL FINAL LA BARRA PROGRESS SE CIERRA

                        // ADVANCE TO THE NEXT MAIN ACTIVITY
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // PAUSE AND CONTINUE WITH CLICKS

        ImageView buttonp = findViewById(R.id.pausa);
        buttonp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });


        // CHANGE EXERCISES OF ACTIVITIES BUTTONS
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still pending cancels the timer and onFinish
                // cannot also start MainActivity12.
                isPaused = true; // Establecer isPaused en true para detener el temporizador
                isCanceled = true; // Establecer isCanceled en true para cancelar el temporizador


                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken when going back to MainActivity11.
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                // finish() closes only this screen, unlike the natural end of the countdown, which
                // uses finishAffinity.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // GO TO THE NEXT EXERCISE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward sets the same flags as going back, so the timer can't fire a
                // second transition to MainActivity12.
                isPaused = true; // Establecer isPaused en true para detener el temporizador
                isCanceled = true; // Establecer isCanceled en true para cancelar el temporizador


                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTITIAL ADS SHOWN WHEN LEAVING THE WORKOUT
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad triggers a reload, keeping an ad ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates whenever the screen is visible and stops in onStop, keeping it from
        // animating in the background.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses the countdown instead of leaving at once.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with the test device id and loads it into the bottom banner; the listener
     * callbacks do nothing.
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

    // FORWARD LIFECYCLE EVENTS TO THE BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that come before the banner has been looked up.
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
        // Cancelling here stops a timer that is still running from firing onFinish and starting
        // MainActivity12 after this screen is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // EXIT DIALOG
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button both only dismiss the dialog; the
                    // countdown stays paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Leaving clears this workout's activities, returns to Clase4Nivel2Entreno5,
                    // shows the interstitial, and sets isCanceled so a pending tick cannot
                    // advance.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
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

    // REQUEST INTERSTITIAL ADS
    private void requestNewInterstitial() {
        // Builds and loads a fresh interstitial request; it is called once from onCreate and again
        // each time an ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
