/*
 * Runs one timed exercise screen. onCreate loads the exercise strings and the looping GIF, wires
 * the buttons, then starts a 45-second countdown whose ticks refresh the seconds label and the
 * progress bar. Actions that cover the screen set isPaused, and the running timer cancels itself
 * at its next tick while timeRemaining keeps the last ticked value. The continue button then
 * builds a fresh timer from that value. isCanceled is set on the paths that leave the screen so no
 * timer callback navigates afterwards; reaching zero or the right button leads to Pause_6, the
 * left button to Pause_5, and spoken and whistle cues depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * The instance is only created near the end of onCreate, but click handlers run after onCreate
     * returns, so they always see it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor (duration * 10), so
     * it must stay non-zero.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that leaves or covers the exercise; each onTick and onFinish checks it,
     * and the continue button does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Only the left, right and exit paths set this and only continue clears it, so a plain pause
     * stays resumable while leaving the screen does not.
     */
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run unpaused, so after a pause it holds the last shown value.
     * Example: paused at 18,400 ms, continue starts a new 18,400 ms timer.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Appended to the "pausa" text when the screen moves on to Pause_6, both from the right button
     * and from onCountdownFinish.
     */
    String ejercicioNext;

    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog instance is not kept; constructing it is the only use. Stopping the
                // GIF and setting isPaused first halts the timer at its next tick, and only the
                // continue button restarts it.
                DialogInfoClases4Nivel3Entreno1 dialog = new DialogInfoClases4Nivel3Entreno1(MainActivity5.this);
            }
        });




        //Declaración Variables
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Asset file name, read in the try block below and also sent as the "gif" extra.
        ejercicioGif = "trx_03.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);
        //Fin Variables

        //Cabecera
        ImageView buttonImage = (ImageView) findViewById(R.id.image);
        buttonImage.setImageResource(R.drawable.clases_b_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        //Obtención i referencia del ImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //cargar Gif desde aseet y setting the gif - loading a Gif from assets and setting the gif
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the IOException is ignored and the GIF view stays
        // empty; the timer below still starts.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Info
        String titu = ejercicioName;
        // Local copies that are never reassigned, so the anonymous listener below can capture
        // them.
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //Botón herramienta
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        //Botón información
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown; on return it stays paused until
                // continue, even though onStart restarts the GIF.
                Intent intent = new Intent (MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Iniciamos shared-referecnes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //converting override duration
        duration = Integer.parseInt("45");

        //iniciamos los anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner dereferences
        // it.
        setUpBottomBanner();

        //Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue while a timer runs cannot start a
                // second one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


               // Example: paused at 18,400 ms gives a new 18,400 ms timer whose first progress
               // value is 18400 / 450 = 40.
               long tiempoRestante = timeRemaining;
                // The old timer is cancelled before the field is replaced, so onDestroy only has
                // to cancel the newest one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //et text for textView
                            textView.setText(String.valueOf((millisUntilFinished / 1000L)));
                            //set progress for progress bar
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Reaching the end moves on the same way as the right button: it goes to
                    // Pause_6 and closes this screen.
                    public void onFinish() {
                        // The flag check keeps a finishing timer from navigating after a pause or
                        // exit.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // A missing "voz" key counts as enabled because of the true default.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GIF is stopped directly; the timer sees isPaused on its next tick and
                // cancels itself. isCanceled stays false, so continue can resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Botón Izqierdo
        ImageView izquierdo = (ImageView) findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes sure any running timer stops before
                // this screen is finished and Pause_5 opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The left button announces the current exercise's name, while right and
                    // onCountdownFinish announce ejercicioNext.
                    ttsManager.initQueue(text + ejercicioName);
                }

                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                // Both animations set to 0, so the switch to the pause screen has no transition.
                overridePendingTransition(0, 0);
                // finish() removes this screen, so its onDestroy cancels the timer field and Back
                // from Pause_5 does not return here.
                finish();
            }
        });

        //Botón Derecho
        ImageView derecho = (ImageView) findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is stopped before leaving, so it cannot reach onFinish and start
                // Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón cerrar
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. Its continue button only
                // dismisses it, so the timer stays paused until this screen's continue button is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser opens keeps the countdown from advancing while
                // the user is in another app.
                isPaused = true ;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                sendIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //find progress bar by id
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar draws from the opposite side, so a falling percentage
        // empties it toward that side.
        progressBar.setRotation(180);
        //find text view by id
        textView = (TextView) findViewById(R.id.timer);
        //init text to speech
        ttsManager = new TTSManager();
        // Created after the listeners are attached but before any click can reach them.
        ttsManager.init(this);

        //Cronómetro
        long tiempoM = duration * 1000;
        // The first timer; its tick and finish handlers behave the same as the ones the continue
        // button builds.
        countDownTimer = new CountDownTimer(tiempoM, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //et text for textView
                    textView.setText(String.valueOf((millisUntilFinished / 1000L)));
                    //set progress for progress bar
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    //Iniciamos o cerramos el Gif según se pausa o continua
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused; the
        // timer is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isPaused is not set here, so this method does not stop the countdown.
        gifImageView.stopAnimation();
    }

    //Al dar al botón volver atrás saltará el DialogCerrarRutina
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the screen directly; it shows
        // the exit dialog and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers' onFinish, reached only after their flag checks. It leads to the same
     * place as the right button but also empties the bar and may play the whistle.
     */
    private void onCountdownFinish() {
        // Set explicitly rather than relying on whatever value the last tick left.
        progressBar.setProgress(0);
        //playing sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //speek
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Closing this screen after starting Pause_6 lets onDestroy cancel the timer.
        finish();
    }

    //setting up test device to red logs
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //loading banner ad
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener does not change the screen.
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
        //make sure to resume banner ad
        if (mBottomBanner != null) {
            // The banner is resumed and paused in step with the activity lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //make sure to pause banner ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer the field last pointed to; earlier timers were cancelled when the
        // continue button replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //release reference to banner ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Non-static inner class, so its handlers can set isCanceled and call the activity's
     * finishAffinity and startActivity. Callers discard the instance, since the constructor does
     * all the work.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog just like the close icon and continue
            // button, leaving the screen paused.
            dialog.setCancelable(true);
            // A zero ARGB color is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set first so no timer callback can open Pause_6 once the user has chosen to
                    // leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and the ones below it in the task that share its
                    // affinity; the routine screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
