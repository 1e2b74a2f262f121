/*
 * Runs one timed exercise step of a workout: it shows a title and an animated GIF loaded from
 * assets, counts down 40 seconds with a progress bar and a seconds counter, and moves on to a
 * pause screen when time runs out. The two flags isPaused and isCanceled are shared by every
 * button handler and by both timers. Handlers only set the flags, and the running timer reads them
 * on its next 100 ms tick and cancels itself, leaving the last remaining time in timeRemaining so
 * the continue button can start a fresh timer from there. Navigation and the end of the countdown
 * speak a cue when the "voz" preference allows, open a pause screen and finish this activity. A
 * banner ad is loaded at creation and follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise; everything is wired in onCreate, and the timer, GIF and banner are
 * then driven by the click handlers and lifecycle callbacks below.
 */
public class MainActivity2 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or interrupts the exercise and read by the timer ticks; set
     * back to false only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good, so a pending tick cancels the timer and
     * onFinish skips its own navigation.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left at the last uncancelled tick; stays 0 until the first tick and is the
     * starting length for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it is used both for the initial timer length and as the divisor
     * in the progress calculation.
     */
    private int duration;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;


    /* --------------------------------------------------------
     * Refer to END OF FILE for the onDestroy(), onPause() and
     * onResume() method implementations lifecycle AdView.
     * --------------------------------------------------------
     */


    // --------------------------------------------------------
    // AdView
    // --------------------------------------------------------

// Insert your own test device IDS here. To obtain the device ID
    // check logcat after running this code on a device. A line similar to:
    //      "... Use AdRequest.Builder.addTestDevice(...) to get test ads
    //      on this device." should appear in logcat.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data is fixed here: the current exercise's strings, the asset name of its GIF,
        // a video identifier passed on to the detail screen, and the next exercise's name, which
        // is used for spoken cues.
        ejercicioName = this.getResources().getString(R.string.z24);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z24);
        ejercicioGif = "z24.gif";
        ejercicioVideo = "Dimhm8K_8T0";
        ejercicioNext = this.getResources().getString(R.string.z25);


        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream = null;

        try {
            // Reads the whole GIF into memory and hands the bytes to the view; if the asset cannot
            // be read the exception is swallowed and the GIF view stays empty.
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }



        // Local snapshots of the exercise fields that the info click listener captures.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;





        ImageView image2 = findViewById(R.id.ejer2);
        image2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen freezes the animation and raises isPaused, so the
                // countdown cancels on its next tick and only the continue button restarts it.
                gifImageView.stopAnimation();


                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);

                startActivity(intent);
            }
        });





        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);






        // The length comes from a fixed string, so the exercise always lasts 40 seconds.
        String stringDuration = "40";
        duration = Integer.parseInt(stringDuration);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The dialog's constructor builds and shows it, and no reference to it is kept.
                DialogInfoClasesM4NoEquip dialogInfo = new DialogInfoClasesM4NoEquip(MainActivity2.this);
            }
        });



        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();







        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resumes from the saved time: it clears both flags, cancels any timer object
                // still held, and starts a new one from timeRemaining with 100 ms ticks.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled and replaced, so the new timer starts
                // from the last value that timer stored.
                long timeRemainingCopy = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing and cancelling both end this timer from inside its own tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar and counter
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly: it speaks the pause cue and sets
                // isPaused, and within 100 ms the timer's own tick cancels it, keeping
                // timeRemaining at its last value.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });





        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finishing makes a pending tick cancel the timer and
                // keeps onFinish from starting a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The spoken cue joins the pause prompt with the current exercise's name,
                    // because this button goes back to Pause_2.
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the left button, this announces the next exercise and opens Pause_3,
                    // the same target the countdown reaches on its own.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the exit confirmation and pauses the countdown; leaving happens only
                // through the dialog's exit button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this );
                gifImageView.stopAnimation();

                isPaused = true;


            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser, after pausing the
                // exercise.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });




        // The progress bar and counter must be bound before the timer below starts, because every
        // tick writes to them. The bar is rotated 180 degrees so that it shrinks toward the
        // opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The speech manager is created only after all listeners are attached; the handlers use it
        // only on clicks, which come after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 seconds become 40000 ms, computed in int arithmetic and then widened to long.
        long durationMs = duration * 1000;

        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {


                    cancel();
                } else {

                    // Integer division shows whole seconds left, so 39999 ms is shown as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that runs out while paused or cancelled does nothing, so only an
                // uninterrupted countdown moves to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();


            }
        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStop halts it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Exit confirmation dialog, built and shown entirely inside its constructor; its buttons act
     * on this activity's flags and navigation.
     */
    private class DialogCerrarRutina {



        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed with back or an outside touch, which,
            // like close and continue, only dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, then returns to
                    // Clase1ActivityMusculo1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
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

    /**
     * Back does not call super, so it never closes the screen directly; it opens the exit dialog
     * and pauses like the close button.
     */
    @Override
    public void onBackPressed(){

        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this );
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Runs only from an uninterrupted timer's onFinish: it empties the bar, plays the whistle if
     * "pito" allows, announces the next exercise if "voz" allows, then replaces this screen with
     * Pause_3 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }


    // --------------------------------------------------------
    // Bottom Banner logic
    // --------------------------------------------------------

    private void setUpBottomBanner() {
        // Create an Ad Request with the specific deviceId.
        // This allows for testing Ads on that device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the Ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are empty, so load and close events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner is paused and resumed with the activity, and the null check covers a missing
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here keeps a running timer from ticking into the views of a destroyed
        // activity; the banner is then released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
