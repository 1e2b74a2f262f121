/*
 * Runs one timed exercise screen: it shows a looping animation, counts down 35 seconds with a
 * shrinking progress bar and a seconds label, then whistles, speaks the next exercise's name and
 * moves on to the next pause screen. The flags isPaused and isCanceled are shared by every button
 * handler and by the timer callbacks, which check them on each tick and stop the countdown once
 * either is set. Pausing keeps the last remaining time in timeRemaining, and the continue button
 * starts a fresh countdown from that value. The left and right arrows and the exit dialog each set
 * the flags before leaving, so no stale timer finishes and navigates twice.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device, so requests from that device are served
     * as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and by 10 for scaling
     * the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the exercise; timer ticks stop the countdown while it is
     * true, and only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timerResume;
    /**
     * Marks the countdown as abandoned because the screen is being left, so a pending onFinish
     * cannot still navigate to the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick, at most 100 ms old; the continue handler resumes
     * from it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**
     * Name, description, animation asset, video id and the next exercise's name; the detail screen
     * and the spoken announcements read these.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the exercise; the countdown stays stopped after the
        // dialog closes until the continue icon is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(MainActivity4.this);

            }

        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // The next exercise's name is appended to the spoken pause phrase when the timer ends or
        // the right arrow is used.
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView imageView5z = findViewById(R.id.image);
        imageView5z.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The asset is read fully into memory and handed to the view as bytes; if reading fails,
        // the animation is simply left empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the values it passes as
        // intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView4 = findViewById(R.id.ejer4);
        imageView4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutB = findViewById(R.id.info);
        // Opens the detail screen for this exercise with the title, description, animation file
        // and video id as extras, and pauses the countdown first.
        linearLayoutB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity2 = new Intent(MainActivity4.this, DetailActivityClases.class);
                activity2.putExtra("titulo", titu);
                activity2.putExtra("desc", des);
                activity2.putExtra("gif", g);
                activity2.putExtra("video", v);
                startActivity(activity2);


            }

        });

        // Icons 9 to 15 of the shared layout are hidden, so the layout can serve routines with
        // fewer steps.
        ImageView imageView9 = findViewById(R.id.ejer9);
        imageView9.setVisibility(View.GONE);

        ImageView imageView10 = findViewById(R.id.ejer10);
        imageView10.setVisibility(View.GONE);

        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);

        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);

        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);

        ImageView imageView14 = findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);

        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds for this exercise.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);

        // Does nothing unless paused. Otherwise it restarts the animation, clears both flags and
        // replaces the timer with one that counts down from timeRemaining, using the same tick
        // logic as the first timer.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers cannot update
                // the view at once.
                if (timerResume != null) {
                    timerResume.cancel();
                }
                timerResume = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0 to 100: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timerResume.start(); // Reinicia el contador

                // The "voz" preference defaults to true, so spoken cues play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);

        // Stops the animation and announces the pause; setting isPaused makes the next tick stop
        // the timer, which keeps timeRemaining at the last shown value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }

        });

        ImageView imageViewLeft = findViewById(R.id.left);
        // Goes back to the previous pause screen. Both flags are set first, so this timer cannot
        // reach onCountdownFinish after the activity has finished.
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent activity = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        // Skips ahead to the same pause screen that the countdown would open when it ends,
        // announcing the next exercise as it goes.
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent activity = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        // Shows the exit confirmation and pauses; closing the dialog without exiting leaves the
        // exercise paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });


        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses the exercise and opens the system share chooser with a plain-text store link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains from the opposite end as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts; every spoken cue in the click handlers and in
        // onCountdownFinish goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms, counted in 100 ms ticks, so the label and the bar update ten
        // times a second.
        int durationInMillis = duration * 1000;
        // Cuenta regresiva
        timerResume = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Checked on every tick, because the pause, navigation and dialog handlers only
                // set flags and never cancel this timer themselves.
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
                // Without this check, a timer that reached zero after a pause or exit would still
                // play the whistle and open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible again, such as after
        // returning from the detail screen; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the same exit confirmation as the close button and
     * pauses the exercise.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Resets the bar, plays the whistle if the "pito" preference allows it (true by default),
     * speaks the next exercise's name, then replaces this screen with the next pause screen
     * without a transition animation.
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
        Intent activity = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Builds the banner request with the test-device id and loads it into the bottom ad view;
        // the listener callbacks do nothing.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
     * Forwards the activity lifecycle to the ad view so it resumes and pauses along with the
     * screen.
     */
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels whichever timer is current, either the first one or one created by the continue
     * icon, and releases the ad view.
     */
    public void onDestroy() {
        super.onDestroy();
        if (timerResume != null) {
            timerResume.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its buttons can set the activity's isCanceled flag and call finishAffinity
     * directly; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back only closes the dialog; the exercise
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Marks the countdown as abandoned, closes this activity together with the others in
            // its task, and opens the routine's main screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent refresh = new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class);
                    startActivity(refresh);
                }
            });
            // Closes the dialog only; the timer stays stopped until the user presses the screen's
            // continue icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
