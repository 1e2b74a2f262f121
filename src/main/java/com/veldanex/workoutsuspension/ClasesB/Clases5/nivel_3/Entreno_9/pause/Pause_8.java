/*
 * Runs a 45-second rest between the workout screens MainActivity7 and MainActivity8, showing the
 * next exercise's title, GIF and a details link. The timer field holds the one live
 * CountDownTimer. Its 100 ms ticks show whole seconds and a 100-to-0 progress value and record
 * timeRemaining, and its finish optionally whistles and speaks before opening MainActivity8.
 * Pausing, the info and share buttons, the close dialog and the back key set isPaused; leaving
 * sets isCanceled. Either flag makes the live timer cancel itself on its next tick, and the
 * continue button replaces it with a timer started from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Test device identifier handed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Raised by every pausing action and lowered only by the continue button; ticks and onFinish
     * do nothing while it is true.
     */
    private boolean isPaused = false;
    /**
     * Holds the current countdown; the continue button cancels it and stores a new instance
     * started from timeRemaining.
     */
    private CountDownTimer timer;
    /**
     * Raised by left, right and the dialog's exit so a leftover timer neither updates the screen
     * nor navigates; reset by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the starting length of the resumed
     * timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Seconds of rest; also scales progress as milliseconds divided by duration * 10.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken by the left button; ejercicioName titles the screen and is spoken
     * on finish and on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Step icons of the shared layout; only ejer11 to ejer15 are looked up into these fields, to
     * hide them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Animated while the screen is visible and unpaused; every pause path stops it.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The countdown is created in onCreate with no saved state, so a locked orientation keeps
        // rotation from restarting it at 45 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the count; isPaused can only be cleared by the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(Pause_8.this);
            }
        });

        // trx_05 names the exercise before this rest, spoken when going back; trx_06 is the
        // exercise that follows.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        // Opened from the app's assets for the GIF view and also sent to the detail screen as the
        // gif extra.
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        // ejer11 to ejer15 of activity_clase_ejercicio are not part of this routine and are
        // hidden.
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

        // Loads the GIF fully into memory. On IOException the view stays empty, and the rest of
        // the screen and the countdown carry on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // The local ejer9 is bound to R.id.ejer8 and shadows the ejer9 field; it marks this rest's
        // step with ic_ejercicios tinted colorRojo through SRC_IN.
        final ImageView ejer9 = findViewById(R.id.ejer8);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Final locals so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Viewing details pauses the count, and returning leaves it paused until continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent pasar = new Intent(Pause_8.this, DetailActivityClases.class);
                pasar.putExtra("titulo", title);
                pasar.putExtra("desc", desc);
                pasar.putExtra("gif", gif);
                pasar.putExtra("video", video);
                startActivity(pasar);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner, so the view must be found first.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest of 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the shrinking value drain from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any initQueue call from the handlers or timer callbacks.
        ttsManager.init(this);

        // duration * 1000 is int arithmetic widened to long: 45 * 1000 = 45,000 ms.
        long totalTime = duration * 1000;

        // A 100 ms tick interval means a raised flag stops the count at most one tick later.
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The else branch lets a pause or exit stop this timer from inside its own tick,
                // leaving timeRemaining at the last unpaused value.
                if(!isPaused && !isCanceled) {
                    // Whole seconds by truncation: 9,950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // With duration 45 the divisor is 450: 45,000 ms gives 100, 9,000 gives 20,
                    // and 449 or less gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Once paused or canceled, finishing does nothing, so a stopped timer never plays
                // the whistle or leaves the screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both default to true when unset.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                // Goes to MainActivity8 without animation; finishAffinity finishes this activity
                // and those below it in the task that share its affinity.
                Intent activity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the confirm dialog and pauses; staying in the dialog
                // keeps the count paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers the store link as plain text through the system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                // The GIF restarts together with the count.
                gifImageView.startAnimation();

                isPaused = false;
                // isCanceled is cleared as well, so the new timer's callbacks are not blocked.
                isCanceled = false;

                // Resume the countdown from where it was paused
                long remainingTime = timeRemaining;
                // The earlier instance is canceled before the field is overwritten.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Still scaled by the full duration, so the bar continues from the
                            // same fraction: 20,250 ms left gives 45.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end-of-rest sequence as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises isPaused; the running timer stops on its next tick, and
                // sn_pause is spoken when voice is enabled.
                gifImageView.stopAnimation();

                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the old timer's pending tick cancels it and its finish
                // cannot open MainActivity8 after going back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent activity = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity call at the end of the
                // countdown.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same screen a finished count opens, but without the whistle
                // and with finish in place of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent activity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF on returning to the foreground without touching isPaused, so a paused
        // count stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses rather than leaving directly.
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the close dialog immediately; as an inner class its buttons can
     * set isCanceled, finish and start activities on this screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog the same way as cerrar and continuar, and all three leave
            // isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit raises isCanceled so the stopped timer stays inert, closes the dialog
                    // and this screen, and opens Clase5Nivel3Entreno9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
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

    /**
     * Requests a banner with DEVICE_ID listed as a test device and loads it into mBottomBanner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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

    public void onResume() {
        super.onResume();
        // Keeps the banner in step with this activity's resume and pause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Asks the timer to stop on destroy so it does not update views or open MainActivity8
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
