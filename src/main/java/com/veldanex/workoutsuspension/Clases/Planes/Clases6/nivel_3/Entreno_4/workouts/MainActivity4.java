/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets and a countdown with a progress bar, speaks cues through text-to-speech and shows a
 * bottom banner ad. A single CountDownTimer field, rest, ticks every 100 ms and writes the
 * remaining time to the text view, the progress bar and timeRemaining while isPaused and
 * isCanceled are both false; setting either flag makes the next tick cancel it. Resume builds a
 * fresh timer from timeRemaining. When the count ends, or left or right is tapped, the activity
 * opens Pause_5 or Pause_4 and finishes itself, with the preferences "voz" and "pito" (both
 * default on) gating the spoken cues and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.Clase6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.DialogInfoClases6Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Describe the current exercise and are set once in onCreate; name, description, GIF asset
     * name and video id also go to the detail screen, while ejercicioNext is spoken when moving
     * on.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds; it sets both the timer length and the progress divisor duration
     * * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick and is cleared only by the resume button;
     * isCanceled is set when leaving the screen, so a late tick or finish cannot navigate again.
     */
    private boolean isPaused = false;
    private CountDownTimer rest;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by a running tick; resume restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog does not restart the timer, so isPaused stays set until resume is
                // tapped.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno4(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imagenMain = findViewById(R.id.image);
        imagenMain.setImageResource(R.drawable.clases_06);

        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if it cannot be opened the
            // exception is dropped and the screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // Local copies captured by the detail-screen listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info4 = findViewById(R.id.info);
        info4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen until resume
                // is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);

        //Duración del ejercicio en segundos
        String durationStr = "20";
        duration = Integer.parseInt(durationStr);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copies the field at the moment of resuming; the field itself keeps being
                // overwritten by the new timer's ticks.
                final long timeRemaining = MainActivity4.this.timeRemaining;

                // Cancels the previous timer before replacing the field, so only one timer is
                // referenced at a time.
                if (rest != null) {
                    rest.cancel();
                }
                rest = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity4.this.timeRemaining = millisUntilFinished;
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
                rest.start();

                // The spoken resume cue comes after the timer has started and only when voice is
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoParaLeer);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoParaLeer);
                }
                // Only raises the flag; the running timer cancels itself on its next tick, within
                // about 100 ms, and timeRemaining keeps the last value it wrote.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the current timer cancels on its next tick
                // and its onFinish returns early instead of also opening Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = getResources().getString(R.string.pausa);
                    String ejercicioParaLeer = ejercicioName;

                    // Speaks the pause string followed by the current exercise's name.
                    ttsManager.initQueue(textoParaLeer + ejercicioParaLeer);
                }

                // Opens Pause_4 with no transition animation and removes this screen from the back
                // stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoParaLeer = getResources().getString(R.string.pausa);
                    String ejercicioParaLeer = ejercicioNext;

                    ttsManager.initQueue(textoParaLeer + ejercicioParaLeer);
                }

                // Skipping forward opens the same Pause_5 screen that a finished countdown opens,
                // after announcing the next exercise.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown from its constructor; the object itself is not
                // kept.
                new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir la app
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the side it fills from.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts; click handlers use it only when tapped, after
        // onCreate has returned.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(MainActivity4.this);

        // The timer is built only after textView and progressBar are assigned, because its ticks
        // write to both; 20 s gives 20000 ms, ticking every 100 ms.
        long timerDurationMillis = duration * 1000;
        rest = new CountDownTimer(timerDurationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a percentage: with duration 20 the divisor is 200,
                    // so 20000 ms shows 100, 10000 ms shows 50 and 199 ms shows 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still blocks navigation here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        rest.start();
    }

    //Onstart
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    //Onstop
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible; the countdown is left to the flags.
        gifImageView.stopAnimation();
    }

    //Diálogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation; the window gets a transparent background and no
         * title, so only the layout is drawn.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog, leaving isPaused set, so the countdown
            // waits for the resume button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any still-scheduled timer callback from opening Pause_5;
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase6Nivel3Entreno4 is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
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
        // super is not called, so back never leaves directly; it always shows the exit dialog and
        // pauses the countdown.
        new MainActivity4.DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        //Reiniciar progressBar al terminar
        progressBar.setProgress(0);

        //Play Pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is on (default on).
            SoundPool.playWhistle(getApplicationContext());
        }

        //Leer texto con TTS
        if (sharedPref.getBoolean("voz", true)) { //Verificar si la opción de voz está activada en las preferencias
            String textoParaLeer = getResources().getString(R.string.pausa);
            String ejercicioParaLeer = ejercicioNext;

            // Announces the pause followed by the next exercise's name before switching screens.
            ttsManager.initQueue(textoParaLeer + ejercicioParaLeer);
        }

        //Iniciar la nueva actividad
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        // Moves to Pause_5 with no transition animation and finishes this screen so it is not on
        // the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //AdMob
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device; the listener's
        // callbacks do nothing.
        final AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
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
        // The banner is paused and resumed with the activity; the null checks cover lifecycle
        // calls made before it was assigned.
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
        // Stops the countdown so its callbacks no longer update views or open Pause_5 after the
        // activity is destroyed.
        if (rest != null) {
            rest.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
