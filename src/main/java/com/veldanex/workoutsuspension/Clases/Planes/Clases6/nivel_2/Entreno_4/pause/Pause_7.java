/*
 * Runs a 10-second countdown before an exercise and then opens the MainActivity7 screen. A single
 * CountDownTimer field updates the timer text and progress bar every 100 ms. The button handlers
 * stop it through two shared flags, isPaused and isCanceled, which each tick checks. timeRemaining
 * is updated on every tick, and the Continue button starts a new timer from that value with the
 * same tick and finish logic. The info, details, share, pause, close and back actions only set
 * isPaused, while the previous and next arrows set both flags and jump straight to the
 * neighbouring exercise screens.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, written by each tick.
     */
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's total time and is the divisor for the
     * progress value in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * Set in onCreate. ejercicio0Name is announced when going back, and ejercicioName is the title
     * and the announcement on finish or next.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Set by every handler that interrupts the countdown and cleared only by Continue. While it is
     * true, the next tick cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen so a running timer neither ticks nor advances. Continue
     * resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //boton descripcion de clases
        ImageView buttonDescripcionClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDescripcionClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses so the countdown stops while the info dialog is open. It only restarts
                // through Continue.
                isPaused =true;
                new DialogInfoClases6Nivel2Entreno4(Pause_7.this);
            }
        });

        // preparar textos y datos
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset name opened below through getAssets and also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        //titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //parte de gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the IOException is ignored and the GIF view stays
        // empty while the countdown still runs.
        try {
            // Stream your GIF however you want, as long as you have the bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //boton ejercicios
        final ImageView buttonEjercicios= findViewById(R.id.ejer7);
        buttonEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        buttonEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //boton de detalles
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonDetails = (LinearLayout) findViewById(R.id.info);
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen. Coming back does not resume the timer;
                // only Continue does.
                isPaused =true;
                Intent detailIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        //parte de adview
        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //parte de clases
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //cargar las preferencias predeterminadas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so it is drawn rotated by half a turn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must run before any initQueue call, which the timer and buttons make later.
        ttsManager.init(this);
        // The int product is widened to long: 10 * 1000 = 10000 ms.
        long tiempoTotal = duration * 1000; // total time in milliseconds
        final long tiempoContador = 100; // count interval
        countDownTimer = new CountDownTimer(tiempoTotal, tiempoContador) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, so a pause takes effect within one
                // 100 ms interval. Cancelling here also keeps onFinish from running and moving on
                // to the next exercise.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 7500 ms left shows "7".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Worked example: 7500 / (10 * 10) = 75. With duration 10 the value falls from
                    // 100 to 0, the share of the full countdown still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so Continue can restart from this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A flag set just before the end stops the whistle, announcement and screen
                // change.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());// play when finished.
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String longAnnouncement = ejercicioName;
                    ttsManager.initQueue(longAnnouncement);// announce exercise name as soon as finished.
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        //boton cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows first, then the pause takes effect on the next tick, within 100
                // ms.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        //boton compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses while the system share chooser is shown.
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a running countdown is never doubled.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume only when the "voz" preference is on.
                    String longAnnouncement = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(longAnnouncement);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long tiempoTotal = timeRemaining;
                final long tiempoContador = 100; // count interval
                if (countDownTimer != null) {
                    // Cancels the old timer before the reference is replaced, so it cannot keep
                    // firing unseen.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoTotal, tiempoContador) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by duration, not by tiempoTotal, so the bar continues
                            // from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a pause or exit near the end keeps
                        // this one from advancing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String longAnnouncement = ejercicioName;
                            ttsManager.initQueue(longAnnouncement);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer's finish: whistle and announcement by
                        // preference, then MainActivity7 with no transition.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag. The running timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String longAnnouncement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(longAnnouncement);
                }
            }
        });

        //flecha para atras control de ejercicios
        final ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                // Setting both flags makes the current timer cancel on its next tick and keeps its
                // finish from opening MainActivity7 while MainActivity6 is shown.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String longAnnouncement = ejercicio0Name;
                    ttsManager.initQueue(longAnnouncement);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //flecha para adelante control de ejercicios
        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                // Both flags stop the timer so its finish cannot open MainActivity7 a second time
                // after this jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String longAnnouncement = ejercicioName;
                    ttsManager.initQueue(longAnnouncement);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen. The countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It asks through the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Inner class, so its buttons can set isCanceled and call finish and startActivity on this
     * activity. Creating an instance builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it without resuming; the countdown stays paused
            // until Continue.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so its finish cannot open
                    // the next exercise. It then returns to the Clase6Nivel2Entreno4 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));}
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown still waits for the screen's Continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set after loadAd. Both callbacks are empty, so load and close events have no effect.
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
        // Forwards the activity's resume to the banner. The null check covers an AdView not found
        // in the layout.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner. The countdown is not paused here.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
