/*
 * Runs one timed exercise screen of a suspension-training routine. It shows the exercise title, a
 * looping GIF loaded from assets, and a 40-second countdown with a progress bar and a seconds
 * label. The pause, info, share, close and back actions only set the shared isPaused flag, and the
 * running timer cancels itself on its next tick while timeRemaining keeps the last value it
 * recorded. The continue button builds a fresh timer from timeRemaining. When the countdown ends
 * undisturbed or the right arrow is pressed, the screen announces the next exercise (if the voz
 * preference allows), opens Pause_15 and finishes; the left arrow does the same with Pause_14. A
 * bottom banner ad follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Device id passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds; it also sets the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    /**
     * Set by every action that stops the routine. A running timer checks it on each tick and
     * cancels itself, and onFinish skips advancing while it is true. Only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (either arrow or the exit button of the close dialog), so a
     * timer still running neither updates the views nor calls onCountdownFinish. Continue resets
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It stays 0 until the first such tick stores a value, so resuming before that
     * starts a countdown of 0 ms.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Text and asset names for the current exercise, plus the name of the following exercise that
     * is spoken on leaving.
     */
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and start a second
        // countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

                // Set up the listener for the info button
                ImageView infoClases = findViewById(R.id.buttonInfoClases);
                // Pauses without cancelling the timer directly; the timer stops itself on its next
                // tick because isPaused is set.
                infoClases.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop the workout
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // show the dialog info
                        DialogInfoClases6Nivel1Entreno5 cdd = new DialogInfoClases6Nivel1Entreno5(MainActivity14.this);
                    }
                });

                // The name and the description read the same string resource.
                ejercicioName = getResources().getString(R.string.trx_13);
                ejercicioDesc = getResources().getString(R.string.trx_13);
                ejercicioGif = "trx_13.gif";
                // Passed unchanged to the detail screen as the "video" extra.
                ejercicioVideo = "q9oUsnOHtME";
                // Name of the following exercise, announced when moving to Pause_15.
                ejercicioNext = getResources().getString(R.string.trx_14);

                ImageView imageView = findViewById(R.id.image);
                imageView.setImageResource(R.drawable.clases_b_06);
                TextView tituloView = findViewById(R.id.titulo);
                tituloView.setText(ejercicioName);

                gifImageView = findViewById(R.id.gifImageView);
                // If the asset cannot be read, the IOException is ignored and no animation is
                // shown; the countdown still runs.
                try {
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ignored) {
                }

        // Final copies let the anonymous listener below capture the values as they were set at
        // this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String mp4 = ejercicioVideo;

        final ImageView image = findViewById(R.id.ejer14);
        image.setImageResource(R.drawable.ic_tool_8);
          // Set up the listener for the info Button
        LinearLayout info = findViewById(R.id.info);
        // Opens DetailActivityClases with the four extras. The routine stays paused on return
        // until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop the workout
                gifImageView.stopAnimation();
                isPaused = true;
                // show the workout details in a new activity
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", mp4);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches read below;
        // each is treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of the workout
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // set up the ad
        setUpBottomBanner();

        // Set up the listener for the continue button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so tapping continue during a running countdown does
                // not start a second timer.
                if (!isPaused) return;

                // Reanudar la rutina
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer object before replacing it, so only one timer updates
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar la cuenta regresiva desde donde se dejó
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Cancelar la cuenta regresiva si la rutina está en pausa o si se ha cancelado
                            cancel();
                        } else {
                            // Actualizar el tiempo restante y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is the number of milliseconds per percent. With 40 s
                            // that is 400, so 20 000 ms left gives 50 and the full 40 000 ms gives
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Iniciar la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String greeting = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(greeting);
                }
            }
        });

        // Set up the listener for the pause button
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer sees it on its next tick and cancels, and
        // timeRemaining keeps the last ticked value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar la rutina
                gifImageView.stopAnimation();

                // initQueue the voice
                  if (sharedPref.getBoolean("voz", true)) {
                  String greeting = getResources().getString(R.string.sn_pause);
                  ttsManager.initQueue(greeting);
                  }

                // Detener la cuenta regresiva y conservar el tiempo restante
                isPaused = true;
            }
        });

        // Adding the functionality to right and left arrow
        final ImageView left = findViewById(R.id.left);
        // Stops the timer through both flags before leaving. It then replaces this screen with
        // Pause_14 without a transition animation, and finish removes this activity from the back
        // stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to previous screen and update content as necessary
                isPaused = true;
                isCanceled = true;
                // initQueue the voice
                   if (sharedPref.getBoolean("voz", true)) {
                  String greeting = getResources().getString(R.string.pausa) + ejercicioName;
                  ttsManager.initQueue(greeting);
                  }
                Intent prev = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(prev);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        // Same steps as the left arrow, but it goes to Pause_15 and announces the following
        // exercise instead of the current one.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to next screen and update content as necessary
                isPaused = true;
                isCanceled = true;
                // initQueue the voice
                   if (sharedPref.getBoolean("voz", true)) {
                   String greeting = getResources().getString(R.string.pausa) + ejercicioNext;
                   ttsManager.initQueue(greeting);
                  }
                Intent next = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Set up the listener for the close button
        ImageView buttonclose = findViewById(R.id.buttonClose);
        // The dialog decides whether to leave; this listener only pauses the routine.
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the workout
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Set up the listener for share button
        ImageView buttonshare = findViewById(R.id.buttonShare);
        // Pauses and opens the system chooser with a plain-text store link. Returning from the
        // chooser does not resume the countdown.
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the workout
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set up the progress bar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and its filled part shrinks toward the
        // other end as the value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // initQueue TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long millisInFuture = duration * 1000;
        // Initial countdown; it uses the same tick and finish logic as the timer built by
        // continue.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancel the countdown timer if the routine is paused or canceled
                    cancel();
                } else {
                    // Update the remaining time and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Ends the exercise only when the countdown ran out without a pause or cancel.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        // Restarts the animation each time the activity becomes visible, including after returning
        // from the detail or share screen, even while isPaused is still true.
        super.onStart();
        // Start gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops only the animation while the activity is not visible; the countdown flags are left
        // unchanged.
        super.onStop();
        // Stop gif
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the activity directly; it pauses the routine and
     * shows the close dialog.
     */
    @Override
    public void onBackPressed() {
        // Ask before closing the routine
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It whistles and speaks
     * according to the preferences, then opens Pause_15 and finishes, the same route as the right
     * arrow.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // Play a whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // initQueue the voice
           if (sharedPref.getBoolean("voz", true)) {
             String greeting = getResources().getString(R.string.pausa) + ejercicioNext;
             ttsManager.initQueue(greeting);
           }

        // Start the next pause screen
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // dialog for closing the routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog as soon as it is constructed; callers do not
         * keep the instance. Dismissing it with the close icon, the continue button or back leaves
         * the routine paused, so continue must still be pressed.
         */
        private DialogCerrarRutina(Context context) {
            // Show the dialog as a popup
            final Dialog dialog = new Dialog(context);
            // Remove title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog the same way as the close and continue
            // buttons.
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

            // Marks the routine as canceled so no timer advances, finishes every activity of this
            // task below it with finishAffinity, and then opens the Clase6Nivel1Entreno5 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // handles the automatic ad
    private void setUpBottomBanner() {
        // Loads a single ad request that marks DEVICE_ID as a test device; both listener callbacks
        // are empty.
        String deviceId = DEVICE_ID;
        // Request for ads to be loaded
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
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
        // The null check keeps these calls from failing if the banner view was not found in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the most recent timer when the activity is destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
