/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts down 40 seconds on a text view and a progress bar, and then opens the Pause_5 screen.
 * Pause, info, share and close set the shared isPaused flag, and a running timer that sees it on
 * its next tick cancels itself. timeRemaining keeps the last ticked value, so continue can start a
 * fresh timer from where the old one stopped. The side arrows and the countdown's end can speak an
 * announcement, open a pause screen without a transition and finish this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate; it gives the first timer's length in
     * milliseconds and is also the divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Read by every tick and by onFinish: once it is set, the running timer cancels itself on its
     * next tick and onFinish does not move on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (side arrows, exit), so a pending onFinish cannot
     * also open Pause_5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts its new timer from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Per-exercise content: the name and the next exercise's name are spoken on the way out, and
     * the name, description, GIF asset name and video value go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and pausing means the countdown cancels on its next tick and
                // waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(MainActivity4.this);
            }
        });

        //Titulo
        ejercicioName = getResources().getString(R.string.z39);

        //Desc
        ejercicioDesc = getResources().getString(R.string.Desc_z39);

        //Gif
        ejercicioGif = "z39.gif";

        //Video
        ejercicioVideo = "GzjEFH4ioqY";

        //Next
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView banner = (ImageView) findViewById(R.id.image);
        banner.setImageResource(R.drawable.clases_06);

        final TextView t1 = (TextView) findViewById(R.id.titulo);
        t1.setText(ejercicioName);

        // The whole GIF asset is read into a byte array before the view plays it; if opening or
        // reading throws, the catch block leaves the view with no bytes and nothing is played.
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final copies are what the info listener below captures and puts into the detail
        // Intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer4);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video value as
                // string extras under these four keys.
                Intent detailIntent = new Intent(MainActivity4.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds; it is used both for the timer's millisecond length and
        // for scaling the progress bar.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused screen can be continued; the existing comment below covers why a
                // press during the countdown is ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one replaces it, so no stale timer keeps
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the saved timeRemaining, not the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el nuevo valor de millisUntilFinished
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // ms to 50 and 399 ms to 0.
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
                // Spoken cues depend on the "voz" preference, which counts as on when it has never
                // been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String continueText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueText);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and the GIF are changed here; the timer stops itself when its next
                // tick sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish returns
                // early instead of also opening Pause_5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String textoEjer = ejercicioName;
                    // The spoken cue is the pause string joined to the current exercise name.
                    ttsManager.initQueue(pauseText +textoEjer);
                }
                // Opens Pause_4 with no animation and finishes this screen, so back navigation
                // does not return here.
                Intent skipInte = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(skipInte);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String textoEjer = ejercicioNext;
                    // The spoken cue is the pause string joined to the next exercise name, the
                    // same cue the countdown's end uses.
                    ttsManager.initQueue(pauseText +textoEjer);
                }
                // Does the same thing as the countdown's end (Pause_5), but without the whistle.
                Intent skipInte = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(skipInte);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back both open the exit dialog and pause; the pause stays in effect
                // until continue is pressed.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text store link through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Comenzar la actividad de compartir
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn flipped while its value drops from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, at the end of onCreate; the listeners that use it can
        // only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local copy is what the first timer's onTick reads in its progress division.
        int duration = this.duration;

        // Duración en milisegundos
        long durationMillis = duration * 1000;

        // Clase de temporizador CountDownTimer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // Each tick shows the whole seconds left, for example 12345 ms shows "12", and saves
            // the remainder for continue.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el nuevo valor de millisUntilFinished
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // A tick that sees either flag set ends this timer, so a pause freezes both
                    // timeRemaining and the display.
                    cancel();
                }
            }
            public void onFinish() {
                // The countdown ran to its end without a pause, so the workout moves to the next
                // screen.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays only while the activity is visible; it restarts on every return, even if
        // the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Builds and shows the exit dialog inside its constructor, so creating an instance is enough
     * to show it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is transparent, so only the dialog layout's own shapes are
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; the screen
                    // stays paused until the continue control is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so a pending onFinish cannot open Pause_5 once the
                    // task has been cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, and then the plan screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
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
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing the activity.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is stored as false.
        if ( sharedPref.getBoolean("pito", true)) {
        SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String continueText = getResources().getString(R.string.pausa);
            String textoEjer = ejercicioNext;
            ttsManager.initQueue(continueText + textoEjer);
        }
        // Opens Pause_5 with no animation and removes this screen from the back stack.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Each banner request is built with the test-device id and then loaded into the bottom
        // AdView.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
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
        // Cancels whichever timer is still referenced so its callbacks stop after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
