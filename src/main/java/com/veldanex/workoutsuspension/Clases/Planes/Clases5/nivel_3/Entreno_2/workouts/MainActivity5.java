/*
 * Plays one timed exercise for 50 seconds. onCreate loads the fixed exercise strings and asset
 * GIF, wires the buttons, and starts a CountDownTimer that ticks every 100 ms. The timer callbacks
 * and the button listeners share the fields isPaused, isCanceled and timeRemaining. The buttons
 * stop the timer only by setting flags, and Continue builds a new timer from the saved
 * timeRemaining. The default SharedPreferences keys "pito" and "voz" turn the whistle and voice
 * cues on or off. The banner ad is resumed, paused and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdRequest;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise. A countdown drives the timer text and progress bar. The left and right
 * buttons jump to Pause_5 or Pause_6, and the end of the countdown always leads to Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {
    /**
     * Rotated 180 degrees in onCreate, so the bar is drawn flipped as its value falls from 100
     * toward 0.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, from millisUntilFinished / 1000 by integer division, so 49,950 ms
     * shows 49.
     */
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are checked in onTick and at the start of onFinish. Setting either
     * one makes the running timer cancel itself on its next tick, so every button that stops the
     * exercise just sets a flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds. It is also the base for progress: millisUntilFinished /
     * (duration * 10) maps 50,000 ms to 100 and 0 ms to 0.
     */
    private int duration;
    /**
     * Last millisUntilFinished recorded by a running tick, and Continue restarts from it. It stays
     * 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Registered as a test device on the banner's AdRequest.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicioNext is the name announced when moving on to Pause_6, both on the right button and
     * when the countdown finishes.
     */
    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the timer before opening the info dialog. The timer stays
        // stopped until Continue is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno2(MainActivity5.this);
            }
        });

        // Exercise data is fixed for this screen: the name, the description, the asset GIF file, a
        // video id for the detail screen, and the name of the next exercise.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;

        // If the asset can't be read, the IOException is ignored and the view is left without a
        // GIF.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the four exercise fields to the detail screen under the keys titulo,
                // desc, gif and video.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // The shared layout has more tool icons than this exercise uses, so the extra ones are
        // hidden.
        findViewById((R.id.ejer11)).setVisibility(View.GONE);
        findViewById((R.id.ejer12)).setVisibility(View.GONE);
        findViewById((R.id.ejer13)).setVisibility(View.GONE);
        findViewById((R.id.ejer14)).setVisibility(View.GONE);
        findViewById((R.id.ejer15)).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this /* Activity context */);
        // Parses to 50, so the first timer runs 50 × 1000 = 50,000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = (com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // botón Continuar

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the timer is paused, so pressing Continue while it runs
                // leaves the current timer alone.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer tick and reach onFinish normally.
                isCanceled = false;

                // This local copy shadows the field. If the last tick saved 23,400 ms, the new
                // timer runs 23.4 s more.
                long timeRemaining = MainActivity5.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the reference is replaced, so only one
                    // timer updates the shared fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Example: 23,400 / (50 × 10) = 46.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on each tick so that a later pause can resume from this point.
                            MainActivity5.this.timeRemaining = millisUntilFinished;

                        } else {

                            // Once a flag is set, the timer cancels itself on its next tick, about
                            // 100 ms later at most.
                            cancel();

                        }
                    }

                    public void onFinish() {
                        // If the countdown reaches zero after a pause or a skip, the flags stop it
                        // from opening Pause_6.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }
                }.start();

                // Sprachausgabe

                if (sharedPref.getBoolean("voz", true)) {

                    // When the voz preference is on (default true), the resume is announced.
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);

                }
            }
        });

        // botón Pausa

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused, so Continue can resume the timer. timeRemaining keeps the
                // value from the last tick.
                gifImageView.stopAnimation();

                // Sprachausgabe

                if (sharedPref.getBoolean("voz", true)) {

                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);

                }
                isPaused = true;
            }
        });

        // botón Izquierdo

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the running timer stops and its onFinish can't open
                // Pause_6 after leaving for Pause_5.
                isPaused = true;
                isCanceled = true;

                // Sprachausgabe

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the pausa string followed by the current exercise name.
                    String textoVoz = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textoVoz);

                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);

                // Switches with no animation, and finish() keeps this exercise off the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // botón Derecho

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the same flags as the left button. Here the voice names the next exercise.
                isPaused = true;
                isCanceled = true;

                // Sprachausgabe

                if (sharedPref.getBoolean("voz", true)) {

                    String textoVoz = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textoVoz);

                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // cerrar Ejercicio actual

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it. The timer stays paused until Continue, even
                // after the dialog is dismissed.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to share a plain-text store link. The timer is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The listeners above use ttsManager only when clicked, and clicks arrive after onCreate
        // has set it here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 gives 50,000 ms, with a tick requested every 100 ms.
        long timeRemaining = duration * 1000;
        // Works like the Continue timer: while running it updates the text, progress and
        // timeRemaining, and once a flag is set it cancels itself.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity5.this.timeRemaining = millisUntilFinished;

                } else {

                    cancel();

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

        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screen. The countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It pauses and opens the close dialog.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // The dialog has no title, can be cancelled with back, and has a transparent window so
            // only the layout's own background shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView boton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // solmente cerrar el diálogo y seguir con el Ejercicio.

            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves the timer paused. The main Continue button
                    // resumes it.
                    dialog.dismiss();
                }
            });

            // de vuelta al inicio.

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is set first so the timer cancels itself rather than finishing and
                    // opening Pause_6 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity. Clase5Nivel3Entreno2 is then started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class);
                    startActivity(intent);
                }
            });

            // de vuelta al ejercicio y continuar con él.

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * This is called only from onFinish of a timer that was never cancelled. It resets the bar,
     * plays the whistle and voice cues if they are enabled (both default on), and then replaces
     * this screen with Pause_6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Pitido

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        // Sprachausgabe

        if (sharedPref.getBoolean("voz", true)) {

            String textoVoz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textoVoz);

        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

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

        // Runs the banner's resume only if the lookup in onCreate found a view.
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
        // Cancels whichever timer the field holds, whether the first one or one made by Continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }
}
