/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, an
 * animated GIF from the assets, a banner ad and playback controls. A CountDownTimer ticks every
 * 100 ms to update the seconds text and the progress bar and to record timeRemaining. Pausing
 * actions only set isPaused, after which the next tick cancels the timer; continuing builds a
 * fresh timer from timeRemaining. When the countdown ends it plays a whistle and speaks the
 * exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity15. The
 * side buttons jump straight to MainActivity14 or MainActivity15, and the close button or back
 * opens a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity{

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the rest; tick and finish callbacks check it and stop,
     * and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the user leaves the screen so that no pending tick or finish acts after the
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it seeds the replacement timer built by the
     * continue button, so a resume may repeat up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when going back with the left button; ejercicioName is used for the
     * title, the finish announcement and the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    // Ad
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // info clases
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is opened after stopping the GIF and pausing; the countdown stays
                // paused until the continue button is tapped.
                new DialogInfoClases6Nivel1Entreno18(Pause_15.this);

            }
        });


        ejercicio0Name = this.getResources().getString(R.string.z33);
        ejercicioName = this.getResources().getString(R.string.z79);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened, the IOException is
            // ignored and the screen works without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its transparency.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies are required because the anonymous listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout cuadro = (LinearLayout) findViewById(R.id.info);
        cuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes title, description, GIF asset name and video value under the extra keys
                // the detail screen reads; the countdown is left paused.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Initialize AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String durationString = "40";
        // Gives 40 seconds, so millisInFuture below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(durationString); // the duration in seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a circle draws it reversed, so it empties from the opposite side as
        // the count falls.
        progressBar.setRotation(180); // Set the rotation to 180 degrees

        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // The same manager is reused by every spoken prompt on this screen.
        ttsManager.init(this);

        // Create a timer that will run for the specified duration
        long millisInFuture = duration * 1000; // the timer duration in milliseconds
        long countDownInterval = 100; // the interval to update the progress bar in milliseconds
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick arriving after a pause or a navigation cancels the timer instead of
                // updating the views.
                if (!isPaused && !isCanceled) {
                    // Update the timer text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 400 turns the remaining milliseconds into a 0 to
                    // 100 value: 40000 ms gives 100, 12000 ms gives 30. The seconds text
                    // truncates, so 39950 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise open the next exercise anyway.
                if (isPaused || isCanceled) return;
                // Check if the whistle sound is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check if the text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                // Reset the progress bar
                progressBar.setProgress(0);


                // Start the next activity
                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities beneath it that share its
                // affinity, so back from the exercise does not return to this rest screen.
                finishAffinity();

            }
        };

        timer.start();

        // cerrar dialogo
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown paused; dismissing the dialog keeps it
                // paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Plain text offered through the system chooser; the countdown is paused before
                // the chooser opens.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is running, so repeated taps cannot start a
                // second timer.
                if (!isPaused) return;
                // Check if the text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced so that two timers never update
                // the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Create a new timer with the remaining time
                timer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer text and progress bar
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
                        // Same guard and finishing sequence as the first timer, so a resumed
                        // countdown advances exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Start the next activity after the timer finishes
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                timer.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops on its next tick, within
                // about 100 ms.
                isPaused = true;
                // Check if the text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }

            }
        });

        // BOTON IZQUIERDO
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so that the old timer can neither tick nor
                // open MainActivity15 after this screen goes.
                isPaused = true;
                isCanceled = true;
                // Check if the text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                // Go back to the previous exercise
                final Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish rather than finishAffinity, so only this screen is removed from the
                // stack.
                finish();

            }
        });

        // BOTON DERECHO
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // its name if voice is enabled.
                isPaused = true;
                isCanceled = true;
                // Check if the text-to-speech is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                // Start the next activity
                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, paired with the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Begins to load the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest bottomBannerRequest =
                new AdRequest.Builder().
                        addTestDevice(DEVICE_ID).
                        build();
        mBottomBanner.loadAd(bottomBannerRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the banner view was never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep running after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Building the object is enough to show the dialog; no reference to it needs to be kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, which acts like the
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so no late finish opens the
                    // next exercise once the plan screen is shown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));

                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; the countdown stays paused until the screen's own continue
                    // button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
