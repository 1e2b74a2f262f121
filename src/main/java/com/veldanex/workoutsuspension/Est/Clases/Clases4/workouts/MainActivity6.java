/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF from assets, counts down 25
 * seconds with a text readout and a progress bar, then moves on to a rest screen. Two flags,
 * isPaused and isCanceled, are shared by every button handler and the timer callbacks. Setting
 * either flag makes the next tick cancel the running timer, and timeRemaining keeps the last
 * ticked value so the resume button can start a fresh timer from there. A finished countdown or
 * the right arrow opens Pause_15 and announces the next exercise, the left arrow opens Pause_6,
 * and the close dialog returns to Clase4Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    // Test device ID for the ad requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Per-exercise data set in onCreate; name, description, GIF asset file name and video id also
     * go to the detail screen, and ejercicioNext is the name spoken before the rest screen that
     * leads onward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Extra image slots in the shared layout; all eight are hidden on this screen.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume handler builds its new
     * timer from this value, so every live tick must update it.
     */
    private long timeRemaining;
    /**
     * Countdown length in seconds; it also scales the progress bar, where millis / (duration * 10)
     * maps the full time to 100 (25000 / 250 = 100) and half of it to 50.
     */
    private int duration;
    /**
     * Stops the timer at its next tick and blocks onFinish; the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Acts like isPaused but marks that the screen is being left, so no timer callback may
     * navigate anymore.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The strings for this exercise are fixed here; changing ejercicioNext changes what is
        // spoken before the following rest screen.
        ejercicioName = getResources().getString(R.string.est_36);
        ejercicioDesc = getResources().getString(R.string.Desc_est_36);
        ejercicioGif = "est_36.gif";
        ejercicioVideo = "MtL6d-DBt28";
        ejercicioNext = getResources().getString(R.string.est_21);

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // IMAGEN CABECERA:
        ImageView imageViewCabecera = findViewById(R.id.image);
        imageViewCabecera.setImageResource(R.drawable.est_clases_04);


        // TITULO:
        TextView tituloTxt = findViewById(R.id.titulo);
        tituloTxt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen runs without the
        // animation.
        try {
            // Lee el archivo GIF desde la carpeta de assets y establece los bytes en gifImageView
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // TOOL:
        ImageView imageView6 = findViewById(R.id.ejer6);
        imageView6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video; the countdown has been flagged to stop, and only the resume button
                // restarts it on return.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 25 seconds, multiplied by 1000 for the first timer's length.
        duration = Integer.parseInt("25");



        // Banner adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown runs, so resume never restarts a live timer
                // from a slightly older timeRemaining.
                if (!isPaused) return;
                // Reanuda el GIF animado
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause, so it is cancelled here to
                // keep just one live timer writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda el CountDownTimer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Comprueba si se ha pausado en la actividad principal
                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista de texto con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progresstry = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progresstry);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            // The pause is acted on here rather than in the pause handler, so the
                            // timer stops on its first tick after the flag is set.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // After a pause or cancel, a late finish must not open the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                //**************** AUDIO
                boolean voz = sharedPref.getBoolean("voz", true); // True es el valor por defecto.
                if(voz==true){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but before any click can be
                    // handled.
                    ttsManager.initQueue(sn_weiter);
                }
                //****************
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausa el GIF animado
                gifImageView.stopAnimation();

                //**************** AUDIO
                boolean voz = sharedPref.getBoolean("voz", true); // True es el valor por defecto.
                if(voz==true){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                //****************

                // Bandera para indicar que se ha pausado
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Bandera para indicar que se ha pausado
                isPaused = true;
                // Both flags are set before leaving, so any pending tick cancels the timer and
                // onFinish cannot start a second pause screen.
                isCanceled = true;

                //**************** AUDIO
                boolean voz = sharedPref.getBoolean("voz", true); // True es el valor por defecto.
                if(voz==true){
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the current exercise name, unlike the right arrow and the normal
                    // finish, which announce ejercicioNext.
                    ttsManager.initQueue(pausa+next);
                }
                //****************

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                // The left arrow leads to Pause_6 rather than Pause_15.
                startActivity(intent);

                // Turns off the transition animation; finish() drops this screen from the back
                // stack, so returning from the pause screen does not land here.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Bandera para indicar que se ha pausado
                isPaused = true;
                isCanceled = true;

                //**************** AUDIO
                boolean voz = sharedPref.getBoolean("voz", true); // True es el valor por defecto.
                if(voz==true){
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                //****************

                Intent intent = new Intent(MainActivity6.this, Pause_15.class);
                // Same route as a completed countdown, but without the whistle or the progress
                // reset.
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        //*********** Cerrar la rutina ****************

        // creo dllamo a mi clase para que actue al pulsar cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; once dismissed, the countdown
                // stays paused until the resume button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //********************

        //*********** Compartir el movimiento
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise the same way the info button does.
        buttonShare.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the listeners are registered; they only use it when clicked, by which time
        // it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Comienza el CountDownTimer
        countDownTimer = new CountDownTimer(duration*1000L, 100) {
            public void onTick(long millisUntilFinished) {
                // Comprueba si se ha pausado en la actividad principal
                if (!isPaused && !isCanceled) {
                    // Actualiza la vista de texto con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress goes from 100 at the start down toward 0, e.g. 10000 / 250 = 40
                    // with ten seconds left.
                    int progresstry = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progresstry);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancela el CountDownTimer
                    cancel();
                }
            }

            public void onFinish() {
                // Stopping the timer through either flag also suppresses this navigation.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it restarts whenever the screen becomes visible and
        // stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //*********************************
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //******************

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog inside the constructor, so creating an instance is
         * enough and no reference is kept.
         */
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled =true;
                    dialog.dismiss();
                    finish();

                    // Opens the class overview screen after this one has been finished.
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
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

    /**
     * Called only from an onFinish that saw neither flag set; it empties the bar, plays the
     * whistle if the "pito" preference allows it (default true), announces the next exercise and
     * replaces this screen with Pause_15.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true); // true es el valor por defecto.
        if(pito){SoundPool.playWhistle(getApplicationContext());}

        boolean voz = sharedPref.getBoolean("voz", true); // True es el valor por defecto.
        if(voz==true){
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(intent);

        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        //Banner bottom adview
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so a loaded or closed ad triggers nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });


    }

    // Resume Pause and Destroy the adview the same as the activityy
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    // Resume Pause and Destroy the adview the same as the activityy
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    // Resume Pause and Destroy the adview the same as the activityy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from ticking into the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
