/*
 * Runs a single 20-second interval for one exercise, with a GIF from assets and a countdown shown
 * as seconds and a reversed progress bar. The isPaused and isCanceled flags are the only link
 * between the click handlers and the CountDownTimer held in countDownTimer. Pausing or leaving
 * sets a flag that the timer checks on each tick, and continue rebuilds a timer from
 * timeRemaining. The end of the interval whistles, speaks the next exercise and opens Pause_15;
 * close or back instead opens an exit dialog that can start Clase4Nivel1Entreno3. The bottom
 * banner ad is paused, resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Interval length in seconds (20, set in onCreate); also the base of the progress bar divisor.
     */
    private int duration;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;


    private TTSManager ttsManager = null;

    /**
     * Stops the countdown whenever true; set by pause, info, detail, share, close, back, previous
     * and next, and cleared only by continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left; checked beside isPaused in every tick and finish
     * handler and cleared by continue.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Remaining time in ms stored by the last unpaused tick; 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Test device id given to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the info dialog stops the countdown on its next tick; it stays stopped
                // after the dialog closes, until continue.
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno3(MainActivity7.this);
            }
        });

        ejercicioName = (getResources().getString(R.string.z102));
        ejercicioDesc = (getResources().getString(R.string.Desc_z102));
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = (getResources().getString(R.string.z37));

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before animating; on an IOException the GIF view
            // stays empty and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


            LinearLayout infodet = findViewById(R.id.info);
            // Opening the detail screen pauses first; onStart later restarts only the animation,
            // not the timer.
            infodet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intencion1 = new Intent(MainActivity7.this, DetailActivityClases.class);
                    intencion1.putExtra("titulo", titulo);
                    intencion1.putExtra("desc", desc);
                    intencion1.putExtra("gif", gif);
                    intencion1.putExtra("video", video);
                    startActivity(intencion1);
                }
            });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "20", so the interval is always 20 seconds.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The resume length is captured before cancelling: a pause after the tick at 7830
                // ms restarts at 7830 ms, showing 7 and progress 39.
                long startTime = timeRemaining;
                // If pause came less than 100 ms ago, the old timer may not have cancelled itself
                // yet, so it is cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // With duration 20 the divisor is 200: 15000 ms gives 75, and the last
                            // ticks below 200 ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or leave request does not advance
                        // the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice defaults to on when unset; the resume phrase is queued after the timer has
                // already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreVoz);
                }
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreVoz);
                }
                // Only the flag is set; timeRemaining keeps its last tick value for continue.
                isPaused = true;
            }
        });

        // Anterior intervalo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreVoz = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The pause phrase and the current exercise name are joined with no separator.
                    ttsManager.initQueue(nombreVoz + nombre);
                }

                // Going back opens Pause_7, while going forward and finishing the interval open
                // Pause_15. overridePendingTransition(0, 0) removes the switch animation.
                Intent pause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Siguiente intervalo
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreVoz = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(nombreVoz + next);
                }

                Intent pause = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finish() keeps this interval off the back stack once the pause screen is open.
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the exercise is paused whether the
                // user later exits or stays.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress goes from 100 to
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created before any click handler can use it, since those run only
        // after onCreate returns.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long: 20 × 1000 = 20000 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the animation on each return to the foreground; isPaused is left as it was, so
        // a paused interval stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is turned into the exit dialog and a pause instead of leaving.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuenta Regresiva
    private void onCountdownFinish() {
        // Explicit reset, since the last tick can leave the bar at 1 or more (a tick at 250 ms
        // gives 1).
        progressBar.setProgress(0);
        // The whistle and voice preferences both default to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nombreVoz = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(nombreVoz + next);
        }

        Intent pause = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        // finish() so the ended interval cannot be reached again with back.
        finish();
    }


    // Banner adMob
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID as a test device; the listener callbacks below
        // do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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
        // Cancelling stops a still-running timer from ticking or opening Pause_15 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*
      Cuadro Salir de la rutina
     */
    private class DialogCerrarRutina {
        /**
         * Constructing this object builds, wires and shows the exit dialog; nothing keeps a
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//desaparecer title
            dialog.setCancelable(true);//salir del dialog con back
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exit sets isCanceled so no timer can advance, then finishAffinity closes
                    // this activity and those below it with the same affinity, and
                    // Clase4Nivel1Entreno3 is started anew.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only dismisses the dialog; the user still has to press the continue
                    // button to resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
