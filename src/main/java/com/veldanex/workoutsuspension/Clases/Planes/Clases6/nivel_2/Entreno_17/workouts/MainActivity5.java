/*
 * Runs one 40-second exercise step of a workout. It shows the exercise GIF, name and tool icon,
 * and drives a seconds label and a reversed progress bar from a countdown that the play button can
 * resume from the last tick. The isPaused and isCanceled flags, shared by every button handler and
 * by both timers' callbacks, decide whether a tick updates the views or cancels the timer, and
 * whether the finish opens the next screen. An unpaused finish or the right arrow leads to Pause_6
 * and the left arrow to Pause_5, each finishing this screen, with spoken cues and a whistle
 * controlled by preferences. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.Clase6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.DialogInfoClases6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Of these, only ejer11 to ejer15 are assigned, and each of them is hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    // Timer
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Any action that leaves the exercise on screen but stops the clock sets this. Play clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the way out, by either arrow or the exit button, so that no timer callback opens
     * another screen afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Written on each live tick and read by play to resume. It is 0 before the first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**************** testing **************/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno17(MainActivity5.this);
            }
        });

        // The name of the following exercise is only spoken when moving forward. The GIF asset
        // name and the video id go to the detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z28);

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

        ImageView ainmagen = findViewById(R.id.image);
        ainmagen.setImageResource(R.drawable.clases_06);

        TextView atitulo = findViewById(R.id.titulo);
        atitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the full asset into a byte array for the view. A failed open or read is
            // ignored, and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Copies captured by the info listener for the detail screen's four extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intencion1 = new Intent(MainActivity5.this, DetailActivityClases.class);
                intencion1.putExtra("titulo", titu);
                intencion1.putExtra("desc", des);
                intencion1.putExtra("gif", g);
                intencion1.putExtra("video", v);
                startActivity(intencion1);
            }
        });
        // Both preference switches, "voz" and "pito", are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView aplay = findViewById(R.id.continuar);
        aplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while the countdown runs keeps two timers from competing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before a new one takes its place, so only one
                // remains able to update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts with the remaining milliseconds. Example: 12800 ms left gives a 12800
                // ms timer and a first label of 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a running timer directly; it stops itself on the next
                        // tick (within 100 ms) once a pause or cancel flag is set, so every pausing
                        // path must set isPaused.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 10000
                            // ms to 25 and anything under 400 ms to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled countdown must not move on to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String SN = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SN);
                }
            }
        });

        ImageView aPause = findViewById(R.id.pausa);
        aPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and announces the pause. The timer halts through the flag, keeping
                // timeRemaining for play.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String SN = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SN);
                }
                isPaused = true;
            }
        });

        ImageView aleft = findViewById(R.id.left);
        aleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the screen changes, so the timer cannot finish into
                // Pause_6. The cue is the pausa string joined to the current exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SN = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(SN + ejercicioName);
                }

                // inicia la nueva pause
                Intent intencion = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intencion);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView aright = findViewById(R.id.right);
        aright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left arrow, but it announces the next exercise and
                // opens Pause_6, the same screen a normal finish reaches.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SN = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(SN + ejercicioNext);
                }

                // inicia la nueva pause
                Intent intencion = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intencion);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView aclose = findViewById(R.id.buttonClose);
        aclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog also pauses. Dismissing it leaves the countdown stopped until
                // play is tapped.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView abutonshare = findViewById(R.id.buttonShare);
        abutonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link, after pausing the
                // exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties toward the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms at 100 ms intervals. The views and ttsManager are assigned above,
        // so the first tick and the finish find them ready.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, regardless of isPaused. The countdown
        // resumes only through play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses, rather than closing the screen.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the timer ends with neither flag set. It zeroes the bar left by the last
     * tick, optionally whistles and speaks the next exercise's name, then replaces this screen
     * with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String SN = getResources().getString(R.string.pausa);
            ttsManager.initQueue(SN + ejercicioNext);
        }

        Intent intencion = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intencion);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        /*
         * LOAD AD
         */
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner is loaded once. The resume, pause and destroy overrides pass the lifecycle on
        // to it.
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
        // Stops ticks from reaching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog at once. The close icon and the continue button
     * just dismiss it, and the exit button ends the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Custom Dialog Ok/Cancel
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background so that only the custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Layout del cuadro de dialogo buscar los butones para click
            ImageView bout_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bout_ok = (Button) dialog.findViewById(R.id.buttonContinuar);

            bout_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a pending finish cannot navigate. finishAffinity
                    // then closes this activity and those beneath it in the task that share its
                    // affinity, before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                }
            });
            bout_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
