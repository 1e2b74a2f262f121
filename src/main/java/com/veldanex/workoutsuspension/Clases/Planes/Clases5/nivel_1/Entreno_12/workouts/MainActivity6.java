/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, and counts down 40 seconds on a text view and a reversed progress bar. Two
 * flags, isPaused and isCanceled, are shared by every click handler and by both countdown timers.
 * A timer checks them on each tick and cancels itself once either is set, and its onFinish acts
 * only when both are clear. Resuming replaces the timer with a new one started from timeRemaining,
 * while finishing or skipping optionally whistles and speaks, opens a pause screen and finishes
 * this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner so this device is registered on every ad
     * request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate. The progress math divides by duration*10,
     * so it must stay nonzero.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    /**
     * Set by the pause, info, share, close and back actions, and cleared only by play. A running
     * timer sees it on its next tick and cancels itself without updating timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by skipping or exiting, and cleared again only by play. It stops
     * onFinish from starting a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Play restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**
     * Exercise data filled in onCreate. ejercicioNext is the name spoken when moving on to
     * Pause_7.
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

        // Opening the info dialog halts the GIF and sets isPaused, so the countdown stays stopped
        // until play is pressed.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(MainActivity6.this);

            }
        });

        Resources resources = this.getResources();
        ejercicioName = resources.getString(R.string.z73);
        ejercicioDesc = resources.getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = resources.getString(R.string.z102);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //LOAD GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // An IOException leaves the GIF view without bytes, and the rest of onCreate still runs.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image6 = (ImageView) findViewById(R.id.ejer6);
        image6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras titulo, desc, gif and video hand the exercise data to the detail
                // screen.
                Intent detailsIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                detailsIntent.putExtra("titulo", titulo);
                detailsIntent.putExtra("desc", desc);
                detailsIntent.putExtra("gif", gif);
                detailsIntent.putExtra("video", video);
                startActivity(detailsIntent);

            }
        });

        //OBTENER LA DURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds. sharedPref, loaded just above, is read later only for the voz and
        // pito switches.
        String time = "40";
        duration = Integer.parseInt(time);

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Acts only while paused. Any old timer is canceled first so two timers never tick at
        // once, then a fresh one runs for timeRemaining with 100 ms ticks.
        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Same scaling as the first timer: remaining milliseconds divided by
                            // duration*10 gives a value from 100 down to 0.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping from inside the tick ends this timer for good, and play
                            // creates a new one rather than restarting it.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                       // Runs only if neither flag is set, even if no tick saw it yet. A timer
                       // canceled from onTick never reaches onFinish.
                       onCountdownFinish();

                    }
                }.start();

                // The voz preference defaults to true when it was never stored, so speech is on by
                // default.
                boolean voz_activado = sharedPref.getBoolean("voz", true);
                if (voz_activado) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });


        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only flags the pause. The running timer stops itself on its next tick, at most 100 ms
        // later, and timeRemaining keeps the value from the tick before.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz_activado = sharedPref.getBoolean("voz", true);
                if (voz_activado) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);

                }
                isPaused = true;
            }
        });

        // Skipping back sets both flags so the timer's onFinish cannot also open a pause screen.
        // It then announces the current exercise, opens Pause_6 without animation and finishes
        // this screen.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voz_activado = sharedPref.getBoolean("voz", true);
                if (voz_activado) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent =new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Works like skipping back, but announces ejercicioNext and opens Pause_7, the same screen
        // a finished countdown goes to.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voz_activado = sharedPref.getBoolean("voz", true);
                if (voz_activado) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent =new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor. Pausing here means choosing
                // continue leaves the timer stopped until play is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then hands a plain-text link to the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, which is fine because they can only fire once
        // onCreate has returned and this field is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //COUNTDOWN TIMER
        long durationMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // duration*10 scales the remaining time to 0..100. With duration 40 the
                    // divisor is 400, so 40000 ms left gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A paused or canceled timer does nothing when it ends, so a skip or exit cannot
                // trigger a second navigation.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. The countdown depends only on the
        // flags and is not touched here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back never leaves directly. Like the close button, it opens the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called only from a timer's onFinish when neither flag is set. The whistle and speech each
     * follow their own preference and default to on. The bar is then zeroed, Pause_7 is opened
     * without animation and this screen is finished.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean pito_activado = sharedPref.getBoolean("pito", true);
        if (pito_activado) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz_activado = sharedPref.getBoolean("voz", true);
        if (voz_activado) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0,0);
        finish();
    }


    /**
     * Confirmation dialog for leaving the workout. It is created and shown entirely in its
     * constructor, so callers just instantiate it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so a pending onFinish does nothing. It then finishes this
            // activity and those below it with the same affinity before opening the
            // Clase5Nivel1Entreno12 screen.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));

                }
            });

            // Continue and the close icon only dismiss the dialog. isPaused stays true, so the
            // user must resume with play.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }



    //=========================================
    //ADS
    private void setUpBottomBanner() {
        // The test device is registered on the request before the banner loads. Both listener
        // callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. The null check matters only if setup stopped
        // before that line.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Pausar el Ad cuando el activity esta en pausa.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Destruir el Ad cuando se destruye el Activity
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current timer is held here. Earlier ones were canceled by play or stopped
        // themselves from onTick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
