/*
 * Shows a rest countdown before the next exercise. onCreate sets the title, GIF and details link,
 * then starts a 10-second CountDownTimer ticking every 100 ms that updates a seconds label and a
 * rotated progress bar. If it finishes while not paused, it can whistle and speak the exercise
 * name, then opens MainActivity4 and calls finishAffinity. Every button and the leave dialog steer
 * the timer only through the shared isPaused and isCanceled flags plus timeRemaining: a flagged
 * tick cancels its own timer, and continue builds a new timer from the saved time. The left and
 * right buttons go straight to MainActivity3 or MainActivity4, and the banner ad follows the
 * lifecycle callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before the next exercise. It runs a 10-second timer, then opens
 * MainActivity4 and clears the task. Pause, resume, info and share all work through the isPaused
 * and isCanceled flags.
 */
public class Pause_4 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Used by setUpBottomBanner through addTestDevice, which makes that device receive test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Read for the "pito" key, which gates the whistle, and the "voz" key, which gates speech; a
     * missing key counts as true.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, 10 here. It is also the fixed scale for the progress value,
     * including in resumed timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicioName is the coming exercise, used for the title, details and speech; ejercicio0Name
     * is spoken only by the left button that returns to MainActivity3.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif,ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by the info, details, share, close, pause, left and right handlers and by back. While
     * true, ticks cancel the timer and onFinish returns early; only continue resets it.
     */
    private boolean isPaused =false;
    /**
     * Replaced each time continue is pressed and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user has left through left, right or Salir, so a callback that is already
     * queued cannot open MainActivity4 again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last remaining time seen by an unpaused tick, in ms; continue starts its timer from this
     * value. It is 0 until the first tick.
     */
    private long timeRemaining = 0;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo;
        buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The info dialog pauses the countdown, and dismissing it does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno3(Pause_4.this);
            }
        });

        // Spoken only when the left button goes back to the previous exercise.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset name, read from the assets folder below and also sent to the details screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF fully into memory and starts it. An unreadable asset is silently ignored,
        // which leaves the view blank without stopping the countdown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView itemImage;
        // Colours the ejer4 icon with colorRojo through SRC_IN, so the icon's shape is filled with
        // that colour.
        itemImage = findViewById(R.id.ejer4);
        itemImage.setImageResource(R.drawable.ic_ejercicios);
        itemImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView itemImage2;
        itemImage2 = findViewById(R.id.image);
        itemImage2.setImageResource(R.drawable.clases_04);

        // Copied into finals for capture by the listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout textDetalles;
        textDetalles = findViewById(R.id.info);
        textDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF name and video string under the keys titulo,
                // desc, gif and video; the countdown remains paused afterwards.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after the banner view is found, because the method uses mBottomBanner without a
        // null check.
        setUpBottomBanner();

        TextView textPause;
        textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "10" becomes 10 seconds, then 10000 ms, then 10 again after dividing by 1000.
        String tiempo = "10";
        int Tiempo = Integer.parseInt(tiempo);
        int conv = (int) TimeUnit.SECONDS.toMillis(Tiempo);
        duration=conv/1000;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flipped by 180 degrees so the falling progress value drains from the other side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be ready before the timer or any handler calls initQueue.
        ttsManager.init(this);

        // Gives 10000 ms for the first run.
        long millisInFuture = 1000 * duration;

        // Ticks every 100 ms; each tick updates the label and bar and records timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncated seconds: 9999 ms shows 9 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished  / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is duration × 10 = 100, so 6200 ms left gives 62.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing takes effect here, at the first tick after the flag changes.
                    cancel();
                }
            }
            public void onFinish() {
                // Stops a finish that arrives after a pause or a leave from moving on.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // Opens MainActivity4 with no animation; finishAffinity also ends the activities
                // below this one with the same affinity, so back from there cannot come here.
                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);  overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(    new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the leave dialog and pauses; dismissing the dialog keeps the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(    new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text string through the system chooser, pausing first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while counting, which prevents two timers from running together.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared before the new timer exists, because its ticks test both flags.
                isCanceled = false;
                if (countDownTimer != null) {
                    // Stops the previous timer even if it has not yet hit the tick where it would
                    // cancel itself.
                    countDownTimer.cancel();
                }
                // Starts from the saved time with the original duration as scale. For example,
                // 2800 ms left gives a 2800 ms timer, and the bar resumes near 28.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished  / 1000));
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
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                        startActivity(intent);   overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the next tick cancels the timer, and timeRemaining keeps
                // the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled stops the running timer on its next tick, so its finish step does not
                // also open MainActivity4 after leaving this screen.
                isCanceled=true;
                // Announces the previous exercise, since that is where the button leads.
                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Uses finish() rather than finishAffinity, so the activities below stay in the
                // task.
                Intent intent = new Intent(Pause_4.this,MainActivity3.class);
                startActivity(intent);   overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Skipping ahead also stops the countdown first, so the timer does not start a
                // second copy of MainActivity4.
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // Moves straight on to MainActivity4 without waiting for the countdown.
                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);   overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the activity becomes visible, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops when hidden; the timer keeps its own state.
        gifImageView.stopAnimation();
    }

    /**
     * Back never calls super: it shows the leave dialog and pauses instead.
     */
    public void onBackPressed(){
        new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Showing the dialog is done entirely in the constructor, so callers just create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context)    {

            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back can dismiss the dialog, which leaves the countdown paused just as Continuar
            // does.
            mDialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape is visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the running timer before leaving, so it does not open MainActivity4
                    // after this activity is finished.
                    isCanceled=true;
                    mDialog.dismiss();
                    finish();
                    // startActivity still works after finish(), since finish only schedules the
                    // end of this activity.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Requests a banner with DEVICE_ID registered as a test device; the listener's empty callbacks
     * mean load and close events do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the AdView's resume and pause in step with the activity.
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
        // Cancels the timer so no callback reaches the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
