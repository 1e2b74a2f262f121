/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * assets and a 20-second countdown with a text readout and a progress bar, and it speaks cues
 * through a TTS helper when the "voz" preference is on. Every button and both timer callbacks
 * share two flags, isPaused and isCanceled: setting either one makes the next tick cancel the
 * running timer and keeps onFinish from moving on. Continue builds a new timer from the saved
 * timeRemaining, while back, next and a natural finish each open a pause screen and finish this
 * activity. A confirmation dialog lets the user abandon the routine, and a bottom ad banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private int duration; // in seconds
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions. The timer's onTick checks it on
     * every tick and cancels itself, and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the current countdown so that continue can cancel it before replacing it and onDestroy
     * can stop it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as left by back, next or exit. Like isPaused, it stops ticks and blocks
     * onFinish, but continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue uses it as the length of
     * the new countdown.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInformacion = (findViewById(R.id.buttonInfoClases));
        // The listener reads gifImageView, which is assigned further down in onCreate; this works
        // because clicks can only arrive after onCreate has returned.
        buttonInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(MainActivity4.this);
            }
        });
        // Name, description and next exercise name come from string resources, while the GIF file
        // name and the ejercicioVideo value are fixed for this step and are handed to the detail
        // screen below.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
        //Designamos la imagen de fondo
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //cargamos el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes the GIF as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif is left out if the asset can't be read
        }
        //Creamos información del ejercicio
        final String title = ejercicioName;
        // These final copies let the anonymous info listener below put the values into intent
        // extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (findViewById(R.id.info));
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;
                // DetailActivityClases gets the four values under the keys titulo, desc, gif and
                // video. On return the timer stays paused until continue is pressed.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds: parsing the constant "20" gives 20, so the first countdown runs
        // 20000 ms.
        duration = Integer.parseInt("20");
        // Initialize AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Set up bottom banner
        setUpBottomBanner();

// Get the Continue button from the layout
        ImageView buttonContinue = findViewById(R.id.continuar);

// Set a click listener for the button
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses while the timer is running, so a second countdown is never
                // started next to the first.
                if (!isPaused) return;
                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;

                long countDownTime = timeRemaining;
                // Cancels any older timer before the field is overwritten, so only one countdown
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate but starts from the
                // remaining time. For example, if paused at 12345 ms it resumes from 12345,
                // showing "12" and progress 61.
                countDownTimer = new CountDownTimer(countDownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown if it was stopped
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The default of true means speech is on when the preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }
            }

        });

// Get the Pause button from the layout
        ImageView buttonPausa = findViewById(R.id.pausa);

// Set a click listener for the button
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No timer call is needed here: the next tick sees isPaused, cancels the timer and
                // leaves timeRemaining at the last value written.
                gifImageView.stopAnimation ();

                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
                isPaused = true;
            }

        });

// Get the Back button from the layout
        ImageView buttonboton = findViewById(R.id.left);

// Set a click listener for the button
        buttonboton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // also open a pause screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vocepausa = getResources().getString(R.string.pausa);
                    String vocenombre = ejercicioName;
                    // Announces the "pausa" string followed by the current exercise's name.
                    ttsManager.initQueue(vocepausa + vocenombre);
                }
                // Back leads to Pause_4, while next and a finished countdown lead to Pause_5.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity (intent);
                // Passing 0 for both animations switches to the pause screen with no transition,
                // and finish then drops this step from the back stack.
                MainActivity4.this.overridePendingTransition(0,0);
                finish ();

            }

        });

        // Get the Next button from the layout
        ImageView buttonboton2 = findViewById(R.id.right);

// Set a click listener for the button
        buttonboton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vocepausa = getResources().getString(R.string.pausa);
                    // Unlike back, this announces the next exercise's name instead of the current
                    // one.
                    String vocenombre = ejercicioNext;
                    ttsManager.initQueue(vocepausa + vocenombre);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity (intent);
                MainActivity4.this.overridePendingTransition(0,0);
                finish ();
            }

        });
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building DialogCerrarRutina shows the dialog at once, and setting isPaused stops
                // the timer while the user decides.
                new MainActivity4.DialogCerrarRutina (MainActivity4.this);
                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation ();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }});
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the progress value falls from 100 toward 0
        // it drains from the opposite side.
        progressBar.setRotation(180); // invertir la barra


        textView = findViewById(R.id.timer);

        // The TTS helper is created only after all listeners exist; they can still use it because
        // no click is handled before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownTime = duration * 1000;
        // Ticks every 100 ms. With duration 20 the progress divisor is 200, so 20000 ms sets
        // progress 100, 10000 ms sets 50 and 150 ms sets 0. The text shows whole seconds rounded
        // down, so 19950 ms shows "19".
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the timer cancels itself on its next tick instead of
                // updating views, leaving timeRemaining at the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Update the timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown if it was stopped
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that reached zero after the user paused or left
                // could still open Pause_5.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, for example after returning from
        // the detail screen; the countdown still waits for continue.
        gifImageView.startAnimation ();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of finishing the activity, and it
        // pauses the timer the same way the close button does.
        new MainActivity4.DialogCerrarRutina (this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows a dialog with three actions. The close icon and
     * the continue button only dismiss it, leaving the step paused, and the exit button abandons
     * the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button button = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so that the timer cannot move on to a pause screen
                    // during teardown.
                    isCanceled = true;
                    dialog.dismiss ();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and then the plan screen Clase5Nivel1Entreno3 is started.
                    finishAffinity ();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                }
            });


            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from an onFinish that passed the flag guard. It empties the bar, plays the
     * whistle if "pito" is on and announces the next exercise if "voz" is on, then replaces this
     * step with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress (0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle (getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String vocepausa = getResources().getString(R.string.pausa);
            String vocenombre = ejercicioNext;
            ttsManager.initQueue(vocepausa + vocenombre);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity (intent);
        MainActivity4.this.overridePendingTransition(0,0);
        finish ();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Nothing to do
            }

            @Override
            public void onAdClosed() {
                // Nothing to do
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check skips this when the view was not
        // found.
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
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
