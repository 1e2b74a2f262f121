/*
 * Runs one timed exercise: it shows its title and looping GIF, counts down 40 seconds, and then
 * moves to a pause screen. onCreate fills in the fixed exercise data, wires each button and starts
 * the first timer. The timers, the handlers and the exit dialog work together only through the
 * isPaused, isCanceled and timeRemaining fields. Pausing sets a flag that the running timer checks
 * on its next tick. continuar builds a new timer from timeRemaining. An unpaused finish opens
 * Pause_6, and the arrow buttons open Pause_5 or Pause_6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by each handler that covers or leaves the screen (info, detail, pausa, share, close,
     * back and both arrows) and cleared only by continuar; while it is true, ticks cancel the
     * timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (both arrows and Salir) so that a pending timer callback
     * cannot open another pause screen; only continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in ms, seen by a tick that ran unpaused; it is the length of the next
     * timer continuar creates and is 0 before any tick.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the workout, and the count resumes only through continuar.
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(MainActivity5.this);            }
        });
        // Constant data for this exercise: name and description resources, the GIF asset name, the
        // video identifier passed to the detail screen, and the next exercise's name used in
        // forward announcements.
        this.ejercicioName = getResources().getString(R.string.z38);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z38);
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioNext = getResources().getString(R.string.z28);

        // ejer11 to ejer15 are hidden on this workout's screen.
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
        ImageView image = findViewById(R.id.image);                                     //IMAGEN SACADA DE DRAWABLE
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);                                    //TITULO SACADO DE STRINGS
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the GIF view; on an IOException nothing is
        // shown and onCreate carries on.
        try                                                                                   //GIF SACADO DE ARCHIVO GIF
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // Copies for the anonymous detail listener, taken after the fields are filled.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // ejer5 gets the ic_tool_8 image on this screen.
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the extras titulo, desc, gif and video
        // filled from this exercise.
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds. This gives a 40000 ms timer and 400 ms per percent on the progress bar.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored unless paused, so one running timer is never joined by a second from
                // this button.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: after pausing at 12000 ms, the new timer lasts 12000 ms, starting near
                // 12 on the text and 30 on the bar.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press makes a new timer; any timer still running is cancelled first.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A flag check on each tick is how pause, info, share and close stop a
                        // timer here: they set isPaused, and the next tick, up to 100 ms later,
                        // cancels it and keeps the last timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / 400 maps the remaining time to 100..0: 40000
                            // gives 100, 10000 gives 25 and below 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10L));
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
                // The voz preference defaults to on, so the resume cue is spoken unless the user
                // turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting isPaused is the whole pause; the running timer notices on its next tick
                // and stops with timeRemaining intact.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flags are set before leaving so a timer callback still queued cannot also open
                // Pause_6. It announces the current exercise and opens Pause_5 without animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pause + ejercicio);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same destination and spoken next-exercise name as a finished count, but it skips
                // the whistle and leaves the bar as it is.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicio);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog's Cerrar and Continuar buttons only dismiss, so after them the
                // workout stays paused until continuar.
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees so the shrinking progress value is drawn reversed.
        progressBar.setRotation(180L);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Ready before any handler can call initQueue, since clicks are handled only after
        // onCreate returns.
        ttsManager.init(this);
        long durationInMillis = duration * 1000L;
        // Starts the full 40000 ms count with the same per-tick checks as continuar's timer. It
        // relies on progressBar and textView being set just above.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10L));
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

    /**
     * Only the GIF follows visibility here: it starts in onStart and stops in onStop, while the
     * timer and flags are untouched.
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
     * Back shows the exit dialog and pauses rather than closing the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an unpaused, uncancelled onFinish. It empties the bar, whistles if pito is
     * on (default on) and announces the next exercise if voz is on. It then swaps this screen for
     * Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pause + ejercicio);
        }
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * All work happens in the constructor: it inflates the exit layout, wires its three buttons
     * and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Salir cancels the workout, closes this activity and those beneath it in the
                    // task, then opens Clase5Nivel2Entreno13.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity(); // Finalizar la actividad actual y sus padres
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));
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
     * Loads a banner request that lists DEVICE_ID as a test device; it needs mBottomBanner
     * assigned first, as onCreate does before calling it.
     */
    private void setUpBottomBanner() {
        AdRequest adBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adBannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app after tapping on an ad.
            }
        });
    }
    /**
     * Resume, pause and destroy are passed on to the banner, each skipped if the view is missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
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
        // Stops the current timer so no callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
