/*
 * Runs one timed exercise screen. It loads an exercise GIF from assets and counts down 35 seconds,
 * showing whole seconds in a text view and a shrinking progress bar. When the "voz" preference is
 * on it speaks events through TTSManager, and when "pito" is on it plays a whistle at the end. The
 * listeners and timer callbacks share isPaused, isCanceled, timeRemaining and countDownTimer:
 * pausing only sets a flag, the next tick cancels the timer, and continuing builds a new timer
 * from the last stored remaining time. The left button opens Pause_12, while the right button and
 * the natural end of the countdown open Pause_13; each of these finishes this activity, and close
 * or back opens a quit dialog instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause.Pause_12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every pause, continue and navigation path goes through the shared fields below, so a new button
 * must set isPaused or isCanceled the same way to stop the running countdown.
 */
public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built, so that device is registered for
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress scale, since progress is remaining
     * milliseconds divided by duration * 10.
     */
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; a true value makes the next tick cancel the timer, so pausing takes
     * effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by navigation and the quit dialog; it blocks both ticks and onCountdownFinish, so
     * leaving the screen never triggers the Pause_13 jump.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * The first four are copied into the detail screen's extras; ejercicioNext is spoken when
     * moving on to Pause_13.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno12(MainActivity12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Any IOException while reading the asset is swallowed, leaving the GIF view empty
            // while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below read these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagenMaterial = findViewById(R.id.ejer12);
        imagenMaterial.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the countdown before opening DetailActivityClases with the
        // exercise's title, description, GIF name and video id.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Beeper Options
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 35 gives a 35 000 ms timer, and the progress divisor is 350.
        duration = Integer.parseInt("35");

        // Load Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps while running never create a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Continua el cronometro
                isPaused = false;
                isCanceled = false;
                // The old timer may still be live if no tick has run since pausing, so it is
                // cancelled before a replacement is made.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value stored by a tick. It cancels the earlier timer
                // first, which also keeps that timer's onFinish from firing.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            // Example: with duration 35, 35 000 ms gives 100, 17 500 ms gives 50
                            // and 349 ms gives 0.
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click listeners only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);

                }
            }
        });



        // Button Pausa
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausa el cronometro
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);

                }
                // Only the flag is set here; the timer cancels itself on its next tick and keeps
                // timeRemaining at that tick's value.
                isPaused = true;
            }
        });


        // Button Izquierdo
        ImageView left = findViewById(R.id.left);
        // Moves back to Pause_12, announcing the pause text followed by this exercise's own name.
        // The flags are set first so any tick still pending cancels and onFinish returns early.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTts = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioName;
                    String textTtsPlus = ejercicioSiguiente;
                    ttsManager.initQueue(textTts + textTtsPlus);

                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Button Derecho
        ImageView right = findViewById(R.id.right);
        // Moves on to Pause_13, the same target as the natural end, and speaks the next exercise's
        // name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTts = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioNext;
                    String textTtsPlus = ejercicioSiguiente;
                    ttsManager.initQueue(textTts + textTtsPlus);

                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView btnClose = findViewById(R.id.buttonClose);
        // Closing pauses the countdown and opens the quit dialog; dismissing that dialog does not
        // resume, so the continue button is still needed.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });


        // Share
        ImageView btnShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text store link through the system chooser.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // Type
                shareIntent.setType("text/plain");

                // Message
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                // Chooser
                Intent shareIntentChooser = Intent.createChooser(shareIntent, "Share with");

                MainActivity12.this.startActivity(shareIntentChooser);

            }
        });


        // Progressbar and Textview
        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees, so the shrinking value drains from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS Interface
        ttsManager = new TTSManager();
        // Must be set before the timer starts, because onCountdownFinish queues speech through it.
        ttsManager.init(this);

        // Timer
        long durationInMilliseconds = duration * 1000;

        // Initial countdown over the full duration with a 100 ms tick; it mirrors the timer built
        // by the continue button, so changes to tick handling belong in both.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long remainingTime) {
                // The else branch is the only place a pause actually stops the timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                } else {
                    // El temporizador se pausó o se canceló
                    cancel();

                }
            }


            @Override
            public void onFinish() {
                // A pause or cancel that reaches onFinish before any tick cancels the timer still
                // suppresses the transition.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Started at the end of onCreate, after every view the callbacks touch has been looked up.
        countDownTimer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the activity is no longer visible; the countdown itself is not
        // affected.
        gifImageView.stopAnimation();
    }


    // onBackPressed DialogFactory Quit
    @Override
    public void onBackPressed() {
        // Back no longer leaves directly; it pauses and asks for confirmation through
        // DialogCerrarRutina.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    // Start Activity
    // Pausa_13 on exercise end
    private void onCountdownFinish() {
        // Runs only from a timer that finished unpaused and uncancelled; it resets the bar, then
        // optionally whistles and speaks before leaving.
        progressBar.setProgress(0);

        // Beeper Options
        if (sharedPref.getBoolean("pito", true)) {
            // Uses the application context, so the whistle does not depend on this activity, which
            // finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textTts = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            String textTtsPlus = ejercicioSiguiente;
            ttsManager.initQueue(textTts + textTtsPlus);

        }

        // Pause_13 is started before finish(), and overridePendingTransition(0, 0) suppresses the
        // animation between the two screens.
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition( 0, 0);
        finish();

    }


    // Bottom Banner
    private void setUpBottomBanner(){

        // The listener callbacks below are empty, so banner load results have no effect on this
        // screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity12.DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        // The banner's pause and resume follow the activity's lifecycle.
        super.onResume();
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
        // Cancelling here stops the countdown from calling back into views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    // DialogFactory Quit
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all a caller
         * does.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves the countdown paused, as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnexit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinue = (Button) dialog.findViewById(R.id.buttonContinuar);


            btnclose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            btnexit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before leaving so that any pending tick or finish cannot start Pause_13.
                    isCanceled = true; // Cancelar countdown onBackPressed
                    dialog.dismiss();
                    // Clears this task's activities, then starts Clase6Nivel1Entreno12 as the
                    // screen to return to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }

            });

            btncontinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();

        }

    }

}
