/*
 * Runs a 50-second "get ready" countdown screen before the next exercise: it shows the exercise
 * title, an animated GIF read from assets and a progress bar, then opens MainActivity4. A
 * CountDownTimer updates the text and bar. The shared flags isPaused and isCanceled let the pause,
 * info, share, close and back actions stop the timer, which cancels itself on its next tick once
 * either flag is set. Resuming builds a new timer from timeRemaining, the last value a tick
 * recorded. The arrow buttons cancel the countdown and jump to MainActivity3 or MainActivity4, and
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 50 in onCreate; it sets the total milliseconds and is
     * also the divisor when the progress percentage is computed.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions, and cleared only by the resume
     * button; each tick checks it and cancels the timer when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a pending tick or
     * onFinish does nothing instead of navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unpaused tick; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //propiedades de la activity
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button freezes the GIF and the countdown before building
        // DialogInfoClases7Nivel3; resuming is left to the resume button.
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag does not stop the timer at once; the next tick, at most 100 ms
                // later, sees it and calls cancel().
                isPaused = true;
                DialogInfoClases7Nivel3 dialogInfoClases7Nivel3 = new DialogInfoClases7Nivel3(Pause_4.this);
            }
        });

        //declaracion de las variables con el nombre del ejercicio y la descripcion
        ejercicio0Name = getResources().getString(R.string.z52);
        // ejercicioName is used as the title and is spoken when the countdown ends or the right
        // arrow is used; ejercicio0Name is spoken only by the left arrow.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        // The asset file name is read below for the animation; both values are also handed to the
        // detail screen.
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";

        //titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF DINAMICO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if it cannot be opened, the
            // exception is caught and the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //icono del ejercicio
        final ImageView iconEjercicio = findViewById(R.id.ejer4);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen de plan

        ImageView imgPlan = (ImageView) findViewById(R.id.image);
        imgPlan.setImageResource(R.drawable.clases_07);

        // These final locals are captured by the info listener, so the extras carry the values set
        // above.
        final String titu;
        titu = ejercicioName;
        final String desc;
        desc = ejercicioDesc;
        final String gif;
        gif = ejercicioGif;
        final String video;
        video = ejercicioVideo;
        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening details pauses the countdown, which stays paused after returning until
                // the resume button is pressed.
                Intent detailIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo" , titu);
                detailIntent.putExtra("desc" , desc);
                detailIntent.putExtra("gif" , gif);
                detailIntent.putExtra("video" , video);
                startActivity(detailIntent);
            }
        });



        // BANNER
        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();


        //START PAUSE------------------------------------------------------------------------------------------------------------------------------------------------

        //textoview con la palabra preparate
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        final String titulo2;
        titulo2 = getResources().getString(R.string.preparate);
        textoPausa.setText(titulo2);




        //TIMER COUNTDOWN STARTERS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 50 seconds, durationInMilliseconds below becomes 50,000 and the percentage divisor
        // becomes 500.
        duration = Integer.parseInt("50");
        //rotate the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager.init(this);

        long durationInMilliseconds = duration * 1000;
        // Ticks every 100 ms, so the pause flag takes effect within one tick.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() stops further ticks, and timeRemaining keeps the value from the last
                // unpaused tick for the resume button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by truncation, so 49,950 ms displays as "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives 0–100 across the full duration: 50,000 / 500 = 100 and 25,000 / 500 =
                    // 50.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against navigating if the timer runs out after a pause or a cancel.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both default to true when unset, so the whistle
                // and the spoken exercise name play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so MainActivity4 becomes the new base.
                finishAffinity();
            }
        }.start();

        //END PAUSE-----------------------------------------------------------------------------------------------------------------------------------------------

        //close rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Closing asks for confirmation through DialogCerrarRutina and pauses the countdown while
        // the dialog is open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadro_close = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, because the chooser takes the user away from
                // this screen.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //CONTINUAR-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView btnResume = (ImageView) findViewById(R.id.continuar);
        btnResume.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Taps while not paused are ignored, so repeated taps never start a second timer
                // alongside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The countdown continues from where it stopped; for example, a pause at 31,400 ms
                // starts a 31,400 ms timer showing 31 and 62 percent.
                long durationInMilliseconds2 = timeRemaining;
                // The old timer is cancelled explicitly in case it has not yet reached a tick that
                // would cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMilliseconds2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The percentage is still taken against the full duration, not the
                            // shortened one, so the bar resumes at the level where it stopped.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish logic repeats the first timer's onFinish, so a change to one
                        // must be made in both.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                        Pause_4.this.startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.

                        start();

            }
        });
        //END CONTINUAR-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        //PAUSA-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag, and the running timer cancels itself on
                // its next tick; when "voz" is on, the pause phrase is spoken.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text3);
                }

            }
        });
        //END PAUSA-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

        //left
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the pending timer neither updates the views nor navigates
                // after this activity is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent regIntent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(regIntent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });
        //right
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent regIntent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(regIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is set before any load request is made.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Reloads after each close, so another interstitial is requested once the previous one is
        // dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load; the exit dialog's Salir button shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //cuadro de detener rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need to construct it
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog cuadro_cerrar = new Dialog(context);
            cuadro_cerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back only closes the dialog; the countdown
            // stays paused until the resume button is pressed.
            cuadro_cerrar.setCancelable(true);
            cuadro_cerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cuadro_cerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //componentes xml
            ImageView buttonCerrar_rutina = (ImageView) cuadro_cerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cuadro_cerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cuadro_cerrar.findViewById(R.id.buttonContinuar);

            // boton cerrar
            buttonCerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the Continuar button only dismiss the dialog, leaving the
                    // countdown paused.
                    cuadro_cerrar.dismiss();
                }
            });


            // boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadro_cerrar.dismiss();
                    // Closes this task's stack of activities, then opens Clase7ActivityNivel_3,
                    // shows the interstitial, and sets isCanceled so a late onFinish cannot
                    // navigate.
                    finishAffinity();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    Pause_4.this.startActivity(mainIntent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            // boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadro_cerrar.dismiss();

                }
            });

            // mostrar cuadro cerrar
            cuadro_cerrar.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing, and pauses the countdown and GIF.
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Builds a banner request with the test device and loads it into mBottomBanner; the
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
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
        // The banner is resumed and paused together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer on destroy stops it from ticking or opening MainActivity4 after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {

        // A new AdRequest is built for every interstitial load, both the first one and each reload
        // after a close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
