/*
 * Runs one timed exercise screen. It shows the exercise's title, animated GIF and tool icon, then
 * counts 25 seconds down on a text view and a reversed progress bar. When the count ends, it plays
 * a whistle, optionally speaks the next exercise and moves on to Pause_3. The countdown is
 * coordinated by the shared isPaused, isCanceled and timeRemaining fields. The pause, info, close,
 * share and back actions only set flags, and the running timer cancels itself on its next tick.
 * The resume button then builds a fresh timer from the last stored remaining time.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * When set, the next onTick cancels the timer and onFinish does nothing, so the timer stops
     * without leaving the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned. It blocks ticks and finish in the same way as isPaused, but
     * resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last accepted tick. It stays 0 until the first tick stores a
     * value, and resume starts its new timer from it.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It sets the total countdown (25 gives 25000 ms) and the progress
     * divisor.
     */
    private int duration;

    private SharedPreferences sharedPref;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, GIF asset, video id and next exercise's name are fixed for this
        // screen. They feed the title, the info screen and the spoken cues.
        ejercicioName = String.valueOf(getResources().getString(R.string.est_37));
        ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_est_37));
        ejercicioGif =  "est_37.gif";
        ejercicioVideo =  "LtVAGRJB0F8";
        ejercicioNext = String.valueOf(getResources().getString(R.string.est_38));

        // The eight views from ejer8 to ejer15 are hidden, so this layout shows only the other
        // exercise slots.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_02);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into a byte array. If reading fails, the exception is
            // swallowed and the view stays without an animation while the countdown still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final local copies let the info listener pass the values exactly as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        ImageView herramientas = (ImageView) findViewById(R.id.ejer2);
        herramientas.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening details pauses the countdown, so after returning the user must press
                // continue to resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, so the countdown lasts 25 seconds.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume does nothing unless a pause happened first, which prevents a second timer
                // from running alongside the original.
                if (!isPaused) return;
                // Resume the countdown timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer covers only what was left. For example, a pause at 12300 ms
                // restarts from 12300 ms rather than from 25000.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    // Any existing timer is cancelled first, so only one timer drives the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration×10, which for 25 seconds is 250. So 25000 ms
                            // gives 100, 12500 ms gives 50, and the value falls to 0 as time runs
                            // out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled must not start the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        // Countdown finished, play out sound and move to the next activity
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so the spoken cue plays unless it has
                // been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cadena);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause the countdown timer
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer stops itself on its next tick, about 100 ms
                // later. timeRemaining keeps the last value that was stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cadena);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop the countdown timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise, while moving forward announces
                    // the next one.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(cadena + ejercicio);
                }

                // Moving backward leads to Pause_2. Finishing removes this screen from the back
                // stack, and a zero transition avoids animation.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward matches what happens at the end of the countdown, but without
                // the whistle. It goes to Pause_3 and speaks the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadena = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(cadena + ejercicio);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer is paused while it is
                // open and stays paused after dismissal until continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown in the same way as the pause button.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // The progress bar and text view are found before the timer starts, because onTick writes
        // to both. Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar= (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech manager is created here. Its initialisation begins before the first
        // button can be pressed.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 25 × 1000 gives 25000 ms in total, with a tick every 100 ms. The text shows whole
        // seconds by integer division, for example 12300 ms shows 12.
        long millisInFuture = duration * 1000;
        long countdownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countdownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Countdown finished, play out sound and move to the next activity
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts each time the screen becomes visible, independent of isPaused,
        // and stops again in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and it pauses the countdown.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Handles a normal end of the countdown. It resets the bar, then plays the whistle if "pito"
     * is on, which it is by default. It then announces the next exercise if voice is on, and
     * replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Play out sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String cadena = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(cadena + ejercicio);
        }

        // Start the next activity
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);

        // Override the transition between the activities
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Builds a banner request that marks DEVICE_ID as a test device and loads it into the
        // bottom view. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity's lifecycle.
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
        // Cancelling here stops ticks from reaching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Exit confirmation dialog. The close icon and the continue button only dismiss it, leaving
     * the countdown paused. The exit button cancels the exercise, finishes this screen and opens
     * Clase2Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable also lets a back press or an outside tap dismiss it, with the same
            // effect as the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled ensures that a paused timer's finish cannot navigate
                    // after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase2Activity.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
