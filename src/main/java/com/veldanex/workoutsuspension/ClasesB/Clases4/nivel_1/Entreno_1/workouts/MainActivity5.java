/*
 * Runs one timed exercise in a sequence. It loads the exercise title and an animated GIF from
 * assets and counts down 35 seconds, showing whole seconds and a progress value from 100 down to
 * 0. Pause, info, detail, share, close and back stop the GIF and set isPaused; the running timer
 * then cancels itself on its next tick, and the resume button starts a fresh timer from
 * timeRemaining. Both arrows cancel the countdown and replace the screen with a rest screen: the
 * left one opens Pause_5 and speaks this exercise's name, the right one opens Pause_6 and speaks
 * the next one's. A countdown that ends unpaused also goes on to Pause_6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    // Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // Ads

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate. The progress formula divides by duration
     * * 10, so it must stay positive.
     */
    private int duration;
    private TTSManager ttsManager = null;
    // Ads
    private AdView mBottomBanner;
    // Ads
    private boolean isPaused = false;
    /**
     * The current timer. Each resume cancels it and replaces it, so only one timer updates the
     * views, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the dialog's exit button. onTick cancels the timer while it is
     * set, and onFinish skips the end handling. Resume clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which the resume button uses as the new
     * timer's length.
     */
    private long timeRemaining = 0;

    // GIF
    private GifImageView gifImageView;
    // GIF

    //---------- Datos Clases ----------
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    //---------- Datos Clases ----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so the screen doesn't rotate while counting down.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón INFO -------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialog = new DialogInfoClases4Nivel1Entreno1(MainActivity5.this);
            }
        });
        // Botón INFO -------------------------------------------------------------

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // Name of the following exercise, spoken by the right arrow and at the end of the
        // countdown.
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView gifImg = findViewById(R.id.image);
        gifImg.setImageResource(R.drawable.clases_b_04);

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
            // Sin GIF, la pantalla sigue sin animación
        }

        // Final copies, because the anonymous listener below can only capture effectively final
        // locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgMat = findViewById(R.id.ejer5);
        imgMat.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (findViewById(R.id.info));

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 35-second exercise; the first timer gets 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (findViewById(R.id.continuar));

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume restarts the GIF, clears both flags and starts a new timer of
                // timeRemaining milliseconds, cancelling the old one first.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself in either branch, leaving
                        // timeRemaining at the last value shown.
                        if (!isPaused) {
                            if (isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // duration * 10 is 350 for a 35-second exercise: 35000 ms gives
                                // 100, 10500 ms gives 30, and 349 ms truncates to 0.
                                int progress = (int) ((millisUntilFinished / (duration * 10)));
                                progressBar.setProgress(progress);

                                // Actualiza la variable que almacena el tiempo restante
                                timeRemaining = millisUntilFinished;
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not whistle, speak or
                        // move on to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice feedback defaults to on when the voz preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeString);
                }
            }
        });

        ImageView pausa = (findViewById(R.id.pausa));

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No timer is cancelled here. The next tick sees isPaused and stops the timer,
                // keeping timeRemaining for resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseString);
                }
                isPaused = true;
            }
        });

        ImageView left = (findViewById(R.id.left));

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any pending tick cancels the timer and
                // onFinish skips the end handling.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String e1 = ejercicioName;
                    ttsManager.initQueue(textoPausa + e1);
                }

                // Opens Pause_5 and finishes this screen without a transition animation, so it is
                // not left on the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (findViewById(R.id.right));

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of this exercise. The voice announces the next exercise, and the
                // same Pause_6 screen that a finished countdown opens is started.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String e2 = ejercicioNext;
                    ttsManager.initQueue(textoPausa + e2);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Botón CERRAR -------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the new object is not
                // kept.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Botón CERRAR -------------------------------------------------------------

        // Botón COMPARTIR -------------------------------------------------------------
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Botón COMPARTIR --------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        int milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates: at 34999 ms the label shows 34, and at 999
                        // ms it shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) ((millisUntilFinished / (duration * 10)));
                        progressBar.setProgress(progress);
                        // Actualiza la variable que almacena el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                } else {
                    // Paused timers stop here for good; resuming always builds a new timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skipped after a pause or cancel, so leaving the screen never also triggers the
                // automatic move to Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts whenever the screen becomes visible, even
        // while the countdown is paused, and onStop stops it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses the countdown, exactly
     * like the close button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOGO CERRAR RUTINA -------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the close confirmation dialog; callers only need to create it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable by back or by touching outside. The countdown stays paused afterwards
            // either way, until the resume button is pressed.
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
                    // The flag is set before leaving so any pending timer callback cancels itself
                    // or skips the end handling. finishAffinity then clears this task's activities
                    // before the overview screen starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class);//ir a la actividad principal
                    startActivity(intent);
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
    // DIALOGO CERRAR RUTINA -------------------------------------------

    private void onCountdownFinish(){
        // The countdown has finished, do something here
        progressBar.setProgress(0);
        // Whistle and voice each default to on when their preference is unset. The voice announces
        // the next exercise before the rest screen appears.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //Ejecutar sonido
        }

        //Comprobar si se quiere voz
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String e2 = ejercicioNext;
            ttsManager.initQueue(pausa + e2);
        }

        // A finished countdown moves forward to Pause_6, the same target as the right arrow, and
        // this screen is finished without a transition animation.
        Intent intent = new Intent(this, Pause_6.class);//ir a la actividad pt6 (pausa despues de ejercicio 6)
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    // Ads
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the banner request.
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
        // The banner is paused and resumed with the activity and destroyed in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its callbacks after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    // Ads

}
