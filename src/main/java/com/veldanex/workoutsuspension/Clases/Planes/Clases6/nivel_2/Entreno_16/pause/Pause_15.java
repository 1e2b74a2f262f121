/*
 * Runs a 40-second "get ready" countdown before an exercise, showing the exercise's name, a
 * looping gif from the assets and a reversed progress bar, and opens the MainActivity15 screen
 * when the count ends. The timer callbacks and the button handlers share the isPaused and
 * isCanceled flags and timeRemaining. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick. Continue then builds a fresh timer from the last saved remaining time.
 * The left and right arrows skip straight to the neighbouring workout screens, and the banner ad
 * is paused, resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It also scales the progress bar, so the bar stays relative to
     * the full length after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Texts and asset names for the exercise; ejercicio0Name is only spoken when the left arrow is
     * tapped.
     */
    String ejercicioDesc, ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo;

    /**
     * Set by every control that interrupts the count; each timer tick reads it, and a paused timer
     * cancels itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, so that ticks or an onFinish still pending from the
     * current timer do not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    // Device ID for AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gifImageView is assigned further down in onCreate, but this handler only runs on
                // a tap, after onCreate has finished.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName  = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        ( (TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Gif view element
        gifImageView = findViewById(R.id.gifImageView);
        // Load the gif image from the assets folder and start it
        try {
            // Reads the whole gif asset into memory for the view. If the asset cannot be opened,
            // the catch leaves the view without an image and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer15  = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Detail class of exercise
        LinearLayout actionInfo = findViewById(R.id.info);
        // Final local copies so the anonymous click handler can capture the values for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;
        actionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, which gives 40000 ms to the timer below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it empty toward the opposite end while the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager.init(Pause_15.this);

        long millisInFuture = (long) duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400. At 40000 ms left the value is 100, at
                    // 20000 ms it is 50, and it reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once interrupted, this timer instance is abandoned; a resume always creates
                    // a new one.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that runs out while paused or after leaving from firing the
                // whistle, the speech and the navigation.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }

                progressBar.setProgress(0);
                Intent nuevoIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nuevoIntent);
                overridePendingTransition(0,0);
                // Closes this activity and the ones below it in the task that share its affinity,
                // so Back on the next screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog shows itself from its constructor. The timer stays paused after the
                // dialog closes, unless the user taps Continue.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only when paused, so repeated taps while running do not start
                // extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the pause came before the first tick, timeRemaining is still 0 and the new
                // timer is built with 0 ms.
                long millisInFuture = timeRemaining;
                // Cancels any previous timer so that only one timer drives the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped. For example, resuming at 25000 ms gives 62.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String spokenText = ejercicioName;
                            ttsManager.initQueue(spokenText);
                        }

                        progressBar.setProgress(0);
                        Intent nuevoIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(nuevoIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer neither updates the screen nor finishes
                // into MainActivity15 after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicio0Name;
                    ttsManager.initQueue(spokenText);
                }

                Intent nuevoIntent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(nuevoIntent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this activity is closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward announces the current exercise name, as a normal finish would,
                // and goes straight to MainActivity15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spokenText = ejercicioName;
                    ttsManager.initQueue(spokenText);
                }

                Intent nuevoIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nuevoIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animation follows visibility: it starts on onStart and stops on onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the activity directly; it pauses and asks
        // through the close dialog instead.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog for leaving the routine. It is built and shown in its constructor, so
     * creating an instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog or Back dismisses it, just like the close and continue
            // buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before finishing, so no timer callback can open
                    // the next exercise afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the Clase6Nivel2Entreno16 screen. finish only schedules the
                    // close, so starting an activity afterwards still works.
                    Intent salir3 = new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class);
                    startActivity(salir3);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /////////////////////////////////////////// Inicio Publicidad de Banner aqui ///////////////////////////////////////////////
    private void setUpBottomBanner() {
        // addTestDevice asks the ads SDK to serve test ads on the device with that ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so load results
        // have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }  // Code to be executed when an ad finishes loading.

            @Override
            public void onAdClosed() {
            }   // Code to be executed when the user is about to return to the app after tapping on an ad.
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the ad calls in case the banner view was never found.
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
        // Cancels the countdown when the activity is destroyed, so a pending onFinish cannot start
        // MainActivity15 from a screen that no longer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /////////////////////////////////////////// Finalizar Publicidad de Banner aqui ///////////////////////////////////////////////

}
