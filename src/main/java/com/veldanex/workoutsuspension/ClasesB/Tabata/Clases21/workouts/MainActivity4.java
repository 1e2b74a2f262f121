/*
 * Runs one 20-second Tabata work interval: it shows the exercise title and a looping GIF read from
 * assets, counts down in a TextView and ProgressBar, and then moves on to the Pause_5 rest screen.
 * Pause, info, share, close and back stop the count by setting isPaused. The active CountDownTimer
 * checks that flag on its next tick and cancels itself, and timeRemaining keeps the last ticked
 * value so the continue button can build a fresh timer from it. Left and right jump to Pause_4 or
 * Pause_5 and set isCanceled so a late onFinish does nothing. Voice cues through TTSManager and
 * the whistle follow the "voz" and "pito" preferences, both on unless set false.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.DialogInfoClases21;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Work interval length in seconds, 20 here; it gives the timer's start (20 * 1000 ms) and the
     * divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the active timer reads it each tick and cancels
     * itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or exit from the close dialog) so no later
     * tick touches the views and onFinish does not navigate again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Filled in onCreate from string resources; the name is the title, the text spoken by the left
     * button and the title passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the following exercise, spoken by the right button and when the interval ends.
     */
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Restarts the GIF each time the screen becomes visible; gifImageView is assigned in onCreate,
     * which runs before onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while hidden; isPaused is left alone, so this does not pause the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Sets up the layout, exercise data, click handlers, banner and TTS, and starts the first
     * countdown last. The handlers refer to ttsManager and textView, assigned further down, but no
     * click can run before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses before showing the info dialog; dismissing that dialog does not resume, so
        // continue must be pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21(MainActivity4.this);

            }
        });

        //Funciones Individuales
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_18);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);


        //TextViews
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole asset into memory; if opening or reading throws, the view stays
            // without animation and the timer still starts.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        //Info Titulo

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because of this pause the count is still stopped on return from the detail
                // screen; onStart restarts the GIF but not the timer.
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" and "pito" switches read by the handlers and at the
        // end of the interval.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String workTime = "20";
        // Parsed from a fixed string, so duration is always 20 in this screen.
        duration = Integer.parseInt(workTime);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resume handler for the continue button: it swaps the stopped timer for a new one that
        // counts down from timeRemaining.
        View.OnClickListener listenerButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running; without this guard a click would restart the count from
                // the last tick and repeat the spoken cue.
                if (!isPaused) return;

                // Iniciar la animación
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so only one instance ticks and updates the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining millis to the bar: with duration 20 the divisor
                            // is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer at the first tick after a pause or cancel, leaving
                            // timeRemaining at the last value shown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken only when "voz" is on, which is the default when the preference was never
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        };


        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(listenerButton);

        ImageView pausa = this.findViewById(R.id.pausa);
        // Only raises the flag: the timer cancels itself on its next tick, at most 100 ms later,
        // and continue resumes from timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = this.findViewById(R.id.left);
        // Returns to the rest screen before this exercise, Pause_4, speaking the "pausa" text
        // followed by the current exercise name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the still-running timer from
                // ticking on or navigating from onFinish while this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(textoPausa + text);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Zero animations make the switch between work and rest screens instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen so it does not stay in the task under Pause_4.
                finish();


            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it goes to Pause_5 and announces the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(textoPausa + text);
                }


                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });




        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the count; choosing to stay only dismisses the
        // dialog, so continue is needed to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses so the interval does not run out while the share chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a circle, which reverses the direction in which it appears to
        // fill.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The activity is the context given to init; every voice cue in this screen then goes
        // through initQueue on this instance.
        ttsManager.init(MainActivity4.this);

        // 20 seconds becomes 20000 ms; the timer below ticks every 100 ms.
        final long millisInFuture = duration * 1000;

        // First run of the interval. Its tick and finish logic mirrors the resume handler's, so a
        // change to one must be made in both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Replaces the default back behaviour with the exit dialog; super is not called, so back alone
     * never closes the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End of the work interval. It plays the whistle and the voice cue if enabled (both default to
     * on), then moves to Pause_5 and finishes this screen.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 regardless of the value the last tick left.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pausa + text);
        }

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; callers create it
     * with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // the continue button, leaving the count paused.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own background visible.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled, closes this activity and those below it in the
                    // task, then opens Clase21Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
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


    // Ads
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing here.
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
     * Keeps the banner's lifecycle in step with the activity; onPause and onDestroy do the same.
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

    /**
     * Cancels the timer so it stops ticking once the screen is gone, for example after finish() on
     * navigation, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
