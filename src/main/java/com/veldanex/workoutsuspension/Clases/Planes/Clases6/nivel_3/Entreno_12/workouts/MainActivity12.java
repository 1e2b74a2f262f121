/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, its animated GIF read
 * from assets and a 45 second countdown with a progress bar, then hands over to a rest screen. Two
 * flags, isPaused and isCanceled, are shared by the countdown callbacks and every button handler,
 * and any handler that sets them makes the running timer cancel itself on its next tick.
 * timeRemaining keeps the last active tick so the continue button can build a fresh timer from
 * that point. Spoken prompts go through TTSManager and the whistle through SoundPool, each gated
 * by a preference that defaults to on. The screen is left by going back to Pause_12, forward to
 * Pause_13, reaching zero (also Pause_13), or the exit dialog's leave button.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers on every tick and at finish, and it must be true before the continue
     * button does anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so a timer still running neither updates views
     * nor opens the next screen; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; continue restarts from here, so it
     * is still 0 if pause comes before the first tick.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; both the starting time and the progress scale are derived from
     * it.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Filled in onCreate; ejercicioNext holds the next exercise's name, spoken when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and flagging pause makes the countdown cancel on its next tick,
                // so after the info dialog the continue button is needed to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno12(MainActivity12.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        final ImageView ejercicioimg = (ImageView) findViewById(R.id.image);
        ejercicioimg.setImageResource(R.drawable.clases_06);

        final TextView titulode = (TextView) findViewById(R.id.titulo);
        titulode.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Importa el Gif
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; if it
            // cannot be opened the exception is ignored and the rest of the screen still works
            // without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info layout's listener can capture them for the detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Establecer icono
        final ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info_llayout = (LinearLayout) findViewById(R.id.info);
        info_llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases gets the title, description, GIF file name and video id
                // under the keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);

        // Parsing gives 45, so the first timer runs for 45000 ms.
        String timePref = "45";
        duration = Integer.parseInt(timePref);

        //Anuncios del banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton continuar
        final ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused; otherwise a second timer would run beside the first,
                // starting from a stale timeRemaining.
                if (!isPaused) return;

                //Continua el Gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //Continua desde el tiempo que le quedaba
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Any earlier timer is cancelled before the reference is replaced, so only the new
                // one drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time is scaled against the full duration: with duration 45
                            // the divisor is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect here, on the first tick after the
                            // flag is set, not at the moment of the button press.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that ends after a pause or cancel from opening the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //initQueue is used for text-to-speech
                    final String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);

                }
            }
        });

        //Boton pausa
        final ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausa el Gif
                gifImageView.stopAnimation();

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //initQueue is used for text-to-speech
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

                // Only the flag is set here; the timer stops itself on its next tick, leaving
                // timeRemaining at that tick's value for continue.
                isPaused = true;
            }
        });

        final ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Action left button
                isPaused = true;
                // Both flags are set so the running timer cancels itself and cannot also fire
                // onCountdownFinish after this screen is gone.
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //initQueue is used for text-to-speech
                    final String text = getResources().getString(R.string.pausa);
                    final String textex = ejercicioName;
                    // The pause phrase is followed by this same exercise's name, because this
                    // button leads back to Pause_12.
                    ttsManager.initQueue(text + textex);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // No transition animation, and finish removes this screen so back does not return
                // to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Action right button
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    //initQueue is used for text-to-speech
                    final String text = getResources().getString(R.string.pausa);
                    final String textex = ejercicioNext;
                    // Speaks the next exercise's name, the same prompt as when the countdown
                    // reaches zero, since both lead to Pause_13.
                    ttsManager.initQueue(text + textex);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar
        final ImageView btnExit = (ImageView) findViewById(R.id.buttonClose);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing continue in the dialog only closes it; the pause set here stays until
                // the continue button is pressed.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        final ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausa el Gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The store link is sent as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Obtenemos las views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //Creo el objeto para la voz
        ttsManager = new TTSManager();
        // Created here and then used by the button handlers and by onCountdownFinish.
        ttsManager.init(MainActivity12.this);
        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // This first timer starts as soon as the screen is created; its callbacks match the ones
        // continue builds.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, including on return from the
        // detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses, the same as the close button, instead of closing
        // the screen.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish while neither flag is set; it empties the bar,
     * optionally whistles and speaks the next exercise, then replaces this screen with Pause_13
     * without a transition.
     */
    private void onCountdownFinish() {
        // Quitar el progreso de la barra de progreso
        progressBar.setProgress(0);

        // Obtener el valor de la preferencia "pito"
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el silbato si la preferencia "pito" está activada
            SoundPool.playWhistle(getApplicationContext());
        }

        // Obtener el valor de la preferencia "voz"
        if (sharedPref.getBoolean("voz", true)) {
            // Obtener el texto y el nombre del ejercicio
            final String text = getResources().getString(R.string.pausa);
            final String textex = ejercicioNext;

            // Inicializar la cola de texto a voz
            ttsManager.initQueue(text + textex);
        }

        // Iniciar la actividad Pause_13
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);

        // Anular las animaciones de transición de la actividad
        overridePendingTransition(0, 0);

        // Finalizar la actividad actual
        finish();
    }

    /**
     * The dialog is built and shown inside the constructor, so callers create it with new and keep
     * no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing only dismisses the dialog; the exercise stays paused.
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set first so the running timer cannot open Pause_13;
                    // finishAffinity closes this activity and those below it sharing its affinity,
                    // then the plan screen Clase6Nivel3Entreno12 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }
            });

            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog, leaving the timer
                    // paused.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //Anuncios del banner
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device and loaded into the
        // bottom banner; both listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Anuncios del banner
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity; the null checks cover a
            // lifecycle call before the view is found.
            mBottomBanner.resume();
        }
    }

    //Anuncios del banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Anuncios del banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from touching views of a destroyed activity before
        // the banner is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
