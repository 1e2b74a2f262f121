/*
 * Runs one timed exercise screen within a workout routine. It shows the exercise title and an
 * animated GIF loaded from assets, counts down 50 seconds on a text label and a progress bar, and
 * speaks cues through text-to-speech when the "voz" preference allows. When the count ends it
 * opens the next rest screen (Pause_3). The left and right arrows jump to Pause_2 or Pause_3
 * instead. Pause, resume, dialogs and navigation all coordinate through the shared isPaused,
 * isCanceled and timeRemaining fields. The running timer checks those flags on each tick and
 * cancels itself rather than being stopped directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Added to every AdRequest built in setUpBottomBanner as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It also scales the progress value: duration * 10
     * milliseconds equals one percent of the full time.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the exercise. A tick that sees it true calls cancel(),
     * and onFinish then skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the exit dialog). Unlike isPaused, the continue
     * button resets it, so it marks a countdown that must not resume on its own.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a running tick. It is the starting length of the timer that
     * the continue button recreates.
     */
    private long timeRemaining = 0; //in millis
    private AdView mBottomBanner;

    /**
     * Exercise data shared by the title, the detail screen extras and the spoken cues.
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

        // Opening the info dialog freezes the GIF and marks the screen paused. The dialog object
        // is built for its side effect and no reference to it is kept.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialogInfo = new DialogInfoClases4Nivel3Entreno2(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory. On an IOException the view stays empty and
        // setup continues.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous listener below pass the current values as extras to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView herramienta = findViewById(R.id.ejer2);
        herramienta.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Hides the layout's extra equipment icons, leaving only the one set on ejer2.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Leer ajustes del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at "50" and parsed, not read from sharedPref. sharedPref is only
        // consulted later for the "voz" and "pito" flags.
        String time = "50";
        duration = Integer.parseInt(time);

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless a pause is in effect, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the saved remaining time. For example, pausing with
                // 23400 ms left restarts a 23400 ms countdown that shows 23 and progress 46.
                long timeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate. It reads the same
                // flags, so pausing again stops it the same way.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but before any click can reach
                    // this line.
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer keeps counting until its next
                // tick, calls cancel() and leaves timeRemaining at the last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        // Atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any live timer cancels itself and its onFinish does not
                // also open Pause_3 after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String decir = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(decir + ejercicioName2);
                }

                // Moves back to the previous rest screen with no transition animation, and
                // finish() removes this screen from the back stack.
                Intent left_2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(left_2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same shutdown as the left arrow, except the cue names the next exercise. It
                // leads to Pause_3, the same screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String decir = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(decir + ejercicioNext2);
                }

                Intent right_n = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(right_n);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the routine paused behind the exit dialog. Closing the dialog with either
                // non-exit button keeps isPaused true until continue is pressed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share sheet also pauses the exercise. The plain-text body is a store link to
                // the app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains from the opposite side as progress drops
        // from 100 toward 0.
        progressBar.setRotation(180);

        // Timer
        textView = findViewById(R.id.timer);

        // Text To Speech
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since voice cues from ticks, buttons and onFinish
        // all go through ttsManager.
        ttsManager.init(this);

        // Cuenta Atrás
        long timeInMillis = duration * 1000L;
        // Started last so textView, progressBar and ttsManager are already assigned when the first
        // tick arrives. Its length is duration * 1000L, which is 50000 ms.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a percentage. With duration 50 the divisor is 500, so
                    // 50000 ms gives 100 and 25000 ms gives 50. The displayed seconds use integer
                    // division, so 49999 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state ends this timer. Resuming relies on the continue
                    // button building a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Prevents a timer that finishes during a pause or after leaving from moving to
                // the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible again, for example after returning
        // from the detail activity.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the same exit confirmation as the close button
        // and pauses the exercise.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog that builds and shows itself from its constructor, working on the
     * enclosing activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back only closes the dialog, like the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending timer from navigating. finishAffinity then closes
                    // this task's activities before the routine's start screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent start = new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class);
                    startActivity(start);
                }
            });

            // Dismisses only. The exercise stays paused until the screen's continue button is
            // used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only from an unpaused, uncanceled timer. It empties the bar, plays the whistle if
     * "pito" is on (default true) and announces the next exercise if "voz" is on (default true).
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String decir = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(decir + ejercicioNext2);
        }

        // Like the right arrow, it opens Pause_3 without animation and finishes this screen so
        // back does not return to a completed exercise.
        Intent siguiente = new Intent(this, Pause_3.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once from onCreate. The listener's callbacks are empty, so ad events
     * change nothing on the screen.
     */
    private void setUpBottomBanner() {
        // Bottom Banner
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner is paused and resumed in step with the activity lifecycle, apart from the
            // exercise timer.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Canceling here stops ticks from touching views or starting a screen after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
