/*
 * Shows a 45-second rest screen that previews the next exercise with its animated GIF and title.
 * When the countdown runs out, it whistles, speaks the exercise name and opens MainActivity15.
 * onCreate loads the GIF from assets, starts a CountDownTimer and attaches click handlers that
 * share the isPaused, isCanceled and timeRemaining fields with the timer callbacks. Pausing only
 * raises a flag that the running timer reads on its next tick, and resuming builds a fresh timer
 * from timeRemaining. The lifecycle methods keep the GIF, banner and timer in step with the
 * screen's visibility.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device, so that one device receives test ads instead of
     * live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Rest length in seconds, set in onCreate. It is also the base of the progress divisor
     * (duration * 10), so it must not be zero or every tick would throw on division by zero.
     */
    private int duration;

    /**
     * Every control that interrupts the rest sets this flag: info, detail, exit, share, pause,
     * both arrows and back. The timer callbacks read it to cancel themselves and to skip
     * navigation.
     */
    private boolean isPaused =false;
    private CountDownTimer cTimer;
    /**
     * Raised only when leaving the screen through the arrows or the exit dialog, so a timer that
     * is still ticking stops and never navigates on its own.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It stays 0 until the first tick, and continuar
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioDesc;
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon freezes the GIF and pauses the countdown before building the info dialog.
        // Only the continuar button resumes the countdown afterwards.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 cuadro = new DialogInfoClases5Nivel1Entreno11(Pause_15.this);

            }
        });

        // ejercicio0Name is spoken only when stepping back with the left arrow. ejercicioName is
        // shown as the title, spoken on finish or by the right arrow, and sent to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //OPEN GIF FROM ASSETS
        InputStream gifInputStream = null;
        // Reads the whole asset into memory because GifImageView takes a byte array. If the asset
        // is missing or unreadable, the exception is caught and ignored, so the screen works
        // without an animation.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its colours with colorRojo.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The countdown stays paused while the detail screen is open and after returning,
                // until continuar is pressed.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Initiate the BottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        String textPausa = getResources().getString(R.string.preparate);
        TextView textPausaText = (TextView) findViewById(R.id.textPausa);
        textPausaText.setText(textPausa);

        // The keys "pito" and "voz" switch the whistle and the spoken cues, and both default to on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        String time = "45";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end from its
        // default direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //START TTS
        ttsManager = new TTSManager();
        // Set up before the timer starts and before any button can queue speech.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, computed in int and widened to long.
        long countTo = duration * 1000;

        // Ticks every 100 ms, which bounds how late a pause takes effect.
        cTimer = new CountDownTimer(countTo, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing works by raising a flag; the next tick, at most 100 ms later, sees it and
                // cancels this timer.
                if(!isPaused && !isCanceled) {
                    // Integer division floors the value, so 44999 ms shows "44" and the display
                    // reads "0" during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of the full rest remaining: 45000 / 450 = 100, and
                    // 22500 / 450 = 50. The divisor comes from duration rather than this timer's
                    // length, so a resumed timer continues the bar from where it stopped.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                }else{cancel();}
            }

            public void onFinish() {
                // A pause in the last tick window can reach onFinish before any tick has cancelled
                // the timer. This guard keeps the screen from advancing while paused or after
                // leaving.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this , MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0 , 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. The dialog's close and continue buttons
                // leave the countdown paused.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to share a plain-text store link, pausing first so the countdown
                // does not run out while the user is away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer runs are ignored, otherwise a second timer would run
                // alongside the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last unpaused tick, so up to about 100 ms of rest can be
                // repeated.
                long countTo = timeRemaining;

                // The flags were just cleared, so the old timer would no longer cancel itself on
                // its next tick. It must be cancelled explicitly here or both timers would run.
                if (cTimer != null) {
                    cTimer.cancel();
                }
                cTimer = new CountDownTimer(countTo, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: with 9000 ms left the bar shows 9000
                            // / 450 = 20.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        }else{cancel();}
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a pause or exit near the end does not
                        // navigate.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this , MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0 , 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only freezes the GIF and sets the flag. The timer cancels itself on its next
                // tick, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and its onFinish returns early
                // instead of opening a second screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this , MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0 , 0);
                // Uses finish rather than finishAffinity, so only this activity is closed and
                // earlier screens stay in the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise,
                // silencing the current timer first.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this , MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0 , 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown is not resumed
        // here and still waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden. The timer state is left unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit confirmation and pauses, and the default
        // handler is never called.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself, so callers create an instance and need
     * not keep a reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it like the close button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog. isPaused stays true, so the countdown
            // restarts only through the continuar button on the main screen.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as abandoned so any timer still running never opens
                    // MainActivity15, then returns to Clase5Nivel1Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class);
                    startActivity(intent);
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

    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so whether the ad loads or closes has no effect on the
        // countdown or the layout.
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
        // Null check in case the banner field was not set.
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
        // Cancelling here stops a timer that finishes after the activity is gone from starting
        // MainActivity15 or speaking.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroying the banner when the activity is destroyed ends its loading and display
            // work.
            mBottomBanner.destroy();
        }
    }
}
