/*
 * Runs a timed pause screen for the exercise named by z64, which is row 10 of the info dialog.
 * onCreate shows that exercise's name and gif, marks its step icon, loads the ad banner, starts a
 * 50-second countdown and wires the control icons. The listeners and the timer share state through
 * isPaused, isCanceled and timeRemaining. Every control that interrupts the countdown sets
 * isPaused, and the timer checks both flags on each tick and when it ends. When the countdown runs
 * out, the screen may whistle and speak, then opens MainActivity10. The left and right icons jump
 * to MainActivity9 or MainActivity10 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so the device with this id receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor, so it must never
     * be 0 or the progress division throws.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Set by every interrupting control and cleared only by the continue icon; each timer reads it
     * on every tick and in onFinish.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit button of DialogCerrarRutina, so a timer
     * that is still alive can neither update views nor open the next screen; continue clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick seen while running; continue starts its new timer from
     * this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    /**
     * Holds the countdown currently in use; continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and closing that dialog leaves
                // isPaused set, so the user resumes with the continue icon.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(Pause_10.this);
            }
        });




        // ejercicio0Name (z32) is spoken when going back with left, and ejercicioName (z64) when
        // the countdown ends or right is tapped; these are rows 9 and 10 of the info dialog,
        // matching MainActivity9 and MainActivity10.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // Not used on this screen except as the video extra handed to DetailActivityClases.
        ejercicioVideo = "kJTcAzsC1Go";

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing gif asset is ignored and leaves the view without an animation; the later
            // startAnimation and stopAnimation calls still run on that view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // ejer10 is the marker for this step; the SRC_IN color filter replaces the icon's colors
        // with colorRojo while keeping its shape.
        ImageView ejercicio2 = findViewById(R.id.ejer10);
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image;
        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // The anonymous listener captures these final local copies, so the extras carry the values
        // set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                // The detail screen opens on top while this activity stays underneath; on return,
                // onStart restarts the gif, but the countdown waits for continue.
                isPaused = true;

                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This must run after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();

        final TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the fixed "50" makes duration 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value empty it from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and the icon handlers speak
        // through ttsManager.
        ttsManager.init(this);

        // 50 × 1000 gives 50000 ms for the first timer, with 100 passed as the tick interval.
        long mils = duration * 1000;
        timer = new CountDownTimer(mils, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that arrives while paused or canceled calls cancel() instead of updating,
                // so the views and timeRemaining keep the values of the last live tick.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 49999 ms reads 49 and
                    // the final second reads 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 500 maps the remaining time onto 0–100: 50000 ms
                    // gives 100, 25000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returning early when either flag is set keeps a pause or exit made near the end
                // from still opening the next screen.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" both default to true, so the whistle and the spoken name play
                // unless they are turned off in preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The next screen opens without a transition, and finishAffinity closes this
                // activity together with those below it in the task that share its affinity, so
                // back cannot return here.
                finishAffinity();
            }
        };
        timer.start();

        // Modal cerrar rutina
        final ImageView closeDialogo = findViewById(R.id.buttonClose);
        closeDialogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon only opens the exit dialog and pauses; the screen is left only
                // through that dialog's exit button.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir rutina - Descarga de la app
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses like the other interruptions, then sends fixed plain text through
                // a chooser titled "Share with".
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored unless the screen is paused, so tapping while the countdown
                // runs cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer is started on each resume, replacing any earlier one;
                // it counts only the time saved from the last live tick.
                if (timer != null) {
                    timer.cancel();
                }
                // For example, a pause at 23400 ms resumes with 23400 ms, showing 23 and a
                // progress of 46.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still divided by the full duration rather than by
                            // timeRemaining, so the bar carries on from where it stopped instead
                            // of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();

            }
        });

        // Pausing only sets isPaused; the running timer sees it on its next tick and cancels
        // itself, leaving timeRemaining for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the live timer cancels on its next tick,
                // and its onFinish returns early instead of also opening MainActivity10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Going back one step uses finish(), which closes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skipping ahead opens the same screen the countdown would open, without waiting
                // for it to end.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the detail or share screen restarts the gif here, but isPaused is left as
        // it is, so the countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // A back press opens the exit dialog and pauses instead of closing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de diálogo - CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Declared as an inner class so its buttons can set isCanceled and call finish on the
         * enclosing activity; building an instance shows the dialog at once.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button exit_exercises = dialog.findViewById(R.id.buttonSalir);
            Button continue_course = dialog.findViewById(R.id.buttonContinuar);

            closeDialogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit_exercises.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps the already paused timer inert while this activity finishes
                    // and Clase4Nivel3Entreno5 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            continue_course.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continuing in the dialog only dismisses it; the countdown stays paused until
                    // the screen's continue icon is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built on each onCreate; the listener set afterwards has empty callbacks,
        // so load and close events change nothing here.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers a layout in which findViewById found no banner view.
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
        // A system-driven destroy sets neither flag, so cancelling here is what stops the timer in
        // that case.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
