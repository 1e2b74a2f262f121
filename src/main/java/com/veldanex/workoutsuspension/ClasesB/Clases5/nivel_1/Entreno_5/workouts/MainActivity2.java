/*
 * Runs a single timed exercise screen: it loads the exercise name, an animated GIF from assets and
 * an accessory image, then counts down 40 seconds while driving a text timer and a progress bar.
 * Pausing and resuming go through the shared isPaused and isCanceled flags: a running
 * CountDownTimer checks them on every tick and cancels itself, and timeRemaining keeps the last
 * ticked value so a new timer can resume from it. When the countdown ends, or the right arrow is
 * pressed, the screen optionally whistles and speaks, opens Pause_3 and finishes; the left arrow
 * goes to Pause_2 instead. A close dialog, reached from the close button or Back, can quit to
 * Clase5Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Held in seconds and used twice: times 1000 for the starting length in milliseconds, and
     * times 10 as the divisor that turns milliseconds left into progress.
     */
    private int duration; // here i set duration 40 seconds
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button and by every screen-leaving action; the next tick of the running
     * timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned (left, right, or quitting from the close dialog), so neither
     * a pending tick nor onFinish can trigger the end-of-exercise navigation.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Updated on every active tick and read by the continue button to size the resumed timer; it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses; the countdown stays stopped until the continue
        // button is pressed.
        ImageView config = findViewById(R.id.buttonInfoClases);
        config.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 dialog_help = new DialogInfoClases5Nivel1Entreno5(MainActivity2.this);
            }
        });


        Resources res = getResources();
        ejercicioName = res.getString(R.string.trx_15);
        ejercicioDesc = res.getString(R.string.trx_15);
        // Asset file name opened below and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = res.getString(R.string.trx_02);





        // cargar la imagen correspondiente al ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);



        // Mostrar el nombre del ejercicio:
        TextView textView_titulo = findViewById(R.id.titulo);
        textView_titulo.setText(ejercicioName);

        // cargar el GIF correspondiente al ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the GIF view is simply left empty and the screen carries
        // on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //ignore
        }

        // Texto descriptivo del ejercicio
        final String titulo;
        titulo = ejercicioName;

        final String desc;
        desc = ejercicioDesc;

        final String gif;
        gif = ejercicioGif;

        final String video;
        video = ejercicioVideo;


        // Tabla o imagen accesorios necesarios para el ejercicio
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);


        // Ir a la activity de información adicional del ejercicio
        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses the timer but does not cancel it, so when the user
        // returns the countdown waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        // cuenta regresiva

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();







        // Resuming replaces the stopped timer with a fresh one that starts from timeRemaining,
        // because a cancelled CountDownTimer is not restarted here.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pressing continue while the timer is already running does nothing, which
                // prevents two timers from counting at the same time.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // If a pause came before the first tick, this is still 0, so the new timer
                // finishes at once and goes straight to onCountdownFinish.
                long duration1 = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. Progress still divides by the original
                // duration, so the bar continues from where it stopped: 25300 ms left gives 25300
                // / 400 = 63.
                countDownTimer = new CountDownTimer(duration1, 100) {


                    public void onTick(long millisUntilFinished) {


                        // Each tick checks the shared flags and the timer cancels itself.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // to 50 and anything under 400 ms to 0; the integer division drops the
                            // fraction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }



                    public void onFinish() {
                        // A pause or cancel that arrives after the last tick still blocks the
                        // navigation at the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();


                // Spoken cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String sn_pause = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);

                }


            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            // Pausing does not cancel the timer directly; the flag makes it cancel itself on its
            // next tick, at most 100 ms later, and timeRemaining keeps that tick's value.
            public void onClick(View v) {//codigo para detener mediante el boton


                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String sn_pause = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);

                }


                isPaused = true;


            }
        });


        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer stops on its next tick
                // and its onFinish cannot open Pause_3 as well.
                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String pausa = res.getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Speaks the pause text followed by this exercise's own name, whereas the
                    // right arrow and the normal finish announce ejercicioNext.
                    ttsManager.initQueue(pausa + nombre);
                }


                // finish() removes this screen, so Back from Pause_2 does not return to a stopped
                // countdown.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView right = findViewById(R.id.right);

        // Skips ahead exactly as onCountdownFinish does, but without the whistle or resetting the
        // progress bar.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String pausa = res.getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }


                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });




        // The dialog is built and shown in its constructor; the screen is then paused, and only
        // the dialog's exit button cancels it.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        // Sharing pauses the countdown like the other actions that take the user away from the
        // screen.
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });







        // These views are looked up before the first timer starts because its ticks write to them
        // straight away.
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it is displayed mirrored while its value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached; this works because their clicks, which use it,
        // can only happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration1 = duration * 1000;
        // The first countdown starts as soon as the screen is created, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration1, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, independent of the isPaused
     * flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never closes the screen directly; it opens the
     * close dialog and pauses instead.
     */
    public void onBackPressed(

    ) {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        {
        gifImageView.stopAnimation();


    }
        // Runs after the dialog is shown, in the same way as the close button.
        isPaused = true;
    }




    /**
     * Inner class so its buttons can set isCanceled and call activity methods such as
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or by Back leaves the screen paused, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            // isCanceled is set first so that a tick still pending cannot open Pause_3 while the
            // activities are being closed.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this task's activity stack and then starts the level screen again
                    // from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();


        }
    }


    /**
     * Reached only from a timer's onFinish while neither flag is set; it ends the exercise and
     * moves on to Pause_3.
     */
    private void onCountdownFinish() {
        // Set explicitly because the last tick usually leaves the bar slightly above 0 or at a low
        // integer value.
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            Resources res = getResources();
            String pausa = res.getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }


        // Uses the same target and zero-length transition as the right arrow, then finish()
        // removes this screen from the back stack.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }




    /**
     * Builds a request that includes the DEVICE_ID test device and loads it into the bottom
     * banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner ad.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // The banner is paused and resumed with the activity and destroyed with it in onDestroy.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still counting from calling onCountdownFinish
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
