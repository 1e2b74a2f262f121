/*
 * Shows a 40-second rest screen with an exercise GIF, a countdown text and a progress bar, then
 * opens MainActivity5 when the count reaches zero. The pause, info, share, close and back actions
 * set isPaused. The running timer then cancels itself on its next tick, and timeRemaining keeps
 * the last ticked value. The continue button builds a fresh timer from that value. The left and
 * right arrows set isCanceled and jump straight to MainActivity4 or MainActivity5. Whistle and
 * spoken cues depend on the "pito" and "voz" preferences, and an ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Used only in setUpBottomBanner, where it is registered as a test device on the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;


    /**
     * isPaused, isCanceled and timeRemaining are shared by the click handlers and every
     * CountDownTimer built here; the timers read the flags on each tick and at the end, and write
     * timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the left and right arrows and by the close dialog's exit button, and cleared
     * again by continue; unlike isPaused, it marks that this screen is being left.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is updated on every unpaused tick, so continue resumes from the last tick's
     * value and not from the exact moment of the pause.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting isPaused stops the countdown on its next tick, at most about 100 ms
                // later; only the continue button clears it again.
                gifImageView.stopAnimation();
                isPaused = true;


                DialogInfoClases12 DialogInfoClases12 = new DialogInfoClases12(Pause_5.this);
            }
        });

        // ejercicio0Name is spoken when going back to MainActivity4, and ejercicioName is spoken
        // when moving on to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_20);
        // The description is loaded from the same string resource as the name, so the detail
        // screen receives the same text for both "titulo" and "desc".
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened,
            // the exception is swallowed, no animation is shown and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView img5 = findViewById(R.id.ejer5);
        img5.setImageResource(R.drawable.ic_ejercicios);
        img5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        // Final local copies taken at setup time are what the info listener below captures and
        // sends as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View viewInfo) {

                // 1-Stop animations
                gifImageView.stopAnimation();
                isPaused = true;

                // 2- Send data
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView titlePause;
        titlePause = findViewById(R.id.textPausa);
        titlePause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds sets the full length, 40000 ms, and also the divisor in the progress formula,
        // so the two must stay the same value.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees, so it empties from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is set up before any timer callback or button handler calls initQueue
        // on it.
        ttsManager.init(this);

        long countDownInterval = 100;
        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        long totalDuration = duration * 1000; // En milisegundos

        // Counts the 40-second pause down in 100 ms steps, then moves on to MainActivity5.
        countDownTimer = new CountDownTimer(totalDuration, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling the timer from inside its own tick; the fields are
                // left as they were at the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, rounded down: 39500 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is milliseconds left divided by duration*10 = 400, so 40000 ms
                    // gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Even if the timer reaches its end, a pause or cancel set in the meantime blocks
                // the cues and the jump to the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textonombre = ejercicioName;
                    ttsManager.initQueue(textonombre);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity5 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object also shows it; the countdown is paused whichever
                // dialog button is used, and only the continue button restarts it.
                DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);

                // Detener la animación
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener la animación
                gifImageView.stopAnimation();

                // The countdown stays paused after the share chooser closes.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // A fixed text is shared through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless a pause is active, so a second running timer is
                // never built while the first is still ticking.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If continue is pressed before any tick has run, timeRemaining is still 0 and the
                // new timer starts with zero length.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one is assigned, so no earlier
                    // instance can still reach onFinish.
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one with the same
                // formulas; a change to one should be made in both.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textonombre = ejercicioName;
                            ttsManager.initQueue(textonombre);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // As with the first timer, the whole task stack is closed here, while the
                        // arrow buttons below only finish this activity.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación
                gifImageView.stopAnimation();

                isPaused = true;

                // The spoken pause cue depends on the "voz" preference; the GIF and the countdown
                // stop either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausar);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so any tick or finish callback still pending
                // does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textonombre = ejercicio0Name;
                    ttsManager.initQueue(textonombre);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() only closes this screen, so activities below it in the task stay in
                // place.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textonombre = ejercicioName;
                    ttsManager.initQueue(textonombre);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even while the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);

        // Detener la animación
        gifImageView.stopAnimation();

        isPaused = true;
    }


    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside or with the close icon leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any pending timer callback before this activity finishes
                    // and Clase12Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Agregar dispositivo de prueba
                .build();
        // Loading is started before the listener is attached; both listener callbacks are empty.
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

        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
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
        if (countDownTimer != null) {
            // Cancelling here keeps the timer from running its callbacks or starting MainActivity5
            // after this activity is destroyed.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
