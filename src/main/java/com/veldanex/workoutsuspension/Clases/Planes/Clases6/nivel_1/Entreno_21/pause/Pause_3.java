/*
 * Runs a 25-second rest countdown before the next exercise of a workout sequence. It shows that
 * exercise's title and looping GIF, then opens MainActivity3 when time runs out. onCreate wires
 * every control and starts a CountDownTimer. The timer callbacks and the click listeners share the
 * isPaused, isCanceled and timeRemaining fields: any control that sets isPaused stops the timer on
 * its next tick, and the continue button builds a fresh timer from timeRemaining. Left and right
 * buttons skip the countdown to MainActivity2 or MainActivity3, a confirmation dialog can quit to
 * Clase6Nivel1Entreno21, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.Clase6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.DialogInfoClases6Nivel1Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_21.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // a flag to indicate pause state
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // a flag to indicate cancel state
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused; the continue button
     * restarts the countdown from this value, so it stays frozen while paused.
     */
    private long timeRemaining = 0; // a variable to store the remaining time

    /**
     * Slots ejer8 to ejer15 of the shared layout, all hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * DEVICE ID
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when moving left to MainActivity2, ejercicioName is shown as the
     * title and spoken when moving on to MainActivity3; the desc, gif and video strings go to the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog only raises isPaused; the timer stops itself on its next
                // tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno21(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the IOException is
            // swallowed and the countdown still runs without an animation.
            byte [] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // SRC_IN keeps the ejer3 icon's shape but replaces its pixels with colorRojo.
        ImageView ejercicio = findViewById(R.id.ejer3);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(
                ContextCompat.getColor(
                        getApplicationContext(),
                        R.color.colorRojo
                ),
                PorterDuff.Mode.SRC_IN
        );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titulo_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntentTRX = new Intent(Pause_3.this, DetailActivityClases.class);
                detailIntentTRX.putExtra("titulo", titulo_ejercicio);
                detailIntentTRX.putExtra("desc", desc_ejercicio);
                detailIntentTRX.putExtra("gif", gif_ejercicio);
                detailIntentTRX.putExtra("video", video_ejercicio);
                startActivity(detailIntentTRX);
            }
        });

        /*
         * Ads
         */

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        /**
         * PAUSA
         */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Countdown length in seconds; onTick also divides by it to scale the progress bar.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by half a turn, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        /**
         * TTS
         */
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 * 1000 gives 25000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and the timer ends itself, so a pause takes effect
                // within one 100 ms tick.
                if (!isPaused && !isCanceled) { // check the pause and cancel states
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 turns milliseconds into percent left: 25000 / 250
                    // = 100, 12500 / 250 = 50, 200 / 250 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save the remaining time
                } else {
                    cancel(); // cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                // If a pause or skip lands after the last tick, finishing returns here so the
                // screen neither whistles nor navigates.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true, so whistle and voice are
                // on until the user turns them off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio1 = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio1);
                }

                progressBar.setProgress(0);
                // Opens the next exercise without a transition animation; finishAffinity then
                // closes this activity and those beneath it in the task that share its affinity.
                Intent activity = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(activity);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is shown first, then the GIF and timer are paused behind it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Ignored unless something paused the countdown, so a second running timer is
                // never started from an unpaused screen.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz_pause);
                }
                gifImageView.startAnimation();
                isPaused = false; // set the pause flag to false
                isCanceled = false; // set the cancel flag to false
                // Cancels the previous timer, which may still be scheduled if its next tick has
                // not yet seen the flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the timer with the saved time remaining
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check the pause and cancel states
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save the remaining time
                        } else {
                            cancel(); // cancel the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        // Same completion path as the first timer, including the early return when
                        // paused or skipped.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio1 = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio1);
                        }

                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(activity);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick and
                // keeps timeRemaining from the tick before.
                isPaused = true; // set the pause flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz_pause);
                }
            }
        });

        /**
         * LEFT AND RIGHTH
         */
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set so the running timer cancels itself and its onFinish returns
                // early, keeping it from opening MainActivity3 after this skip.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio0 = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio0);
                }
                Intent activity = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(activity);
                overridePendingTransition( 0, 0);
                // Unlike the timer's completion, only this activity is finished, leaving earlier
                // activities in the stack.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Skips the rest of the pause straight to the next exercise, stopping the timer
                // the same way as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio1 = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio1);
                }
                Intent activity = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(activity);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


    }

    /*
     * GIF METHODS
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even while the timer stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while the screen is hidden, but the timer keeps running unless isPaused
        // was set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it cannot leave the screen directly; it opens the close
        // dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor; callers only create an instance and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the timer; the user must press continue
                    // on the main screen.
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so its callbacks do nothing once the activity
                    // is finishing and Clase6Nivel1Entreno21 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno21.class));
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; isPaused remains true.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener callbacks
     * are empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        //create new ad request object
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //load ad
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //banner ad is loaded successfully
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls; in this file mBottomBanner is assigned in
        // onCreate before any of these lifecycle callbacks.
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
        // Cancels whichever timer is current, the first one or the one the continue button
        // created, so no callback fires after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
