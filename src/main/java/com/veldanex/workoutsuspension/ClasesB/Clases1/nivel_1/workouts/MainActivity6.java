/*
 * Runs one timed exercise screen: it plays an animated GIF from the app assets, counts down 35
 * seconds on a seconds label and a progress bar, and then opens the next pause screen. The
 * countdown is coordinated through three shared fields. The buttons set isPaused and isCanceled,
 * and each tick writes timeRemaining so the continue button can start a fresh timer from where the
 * old one stopped. A running timer notices a flag only on its next tick, and onFinish checks the
 * same flags before it navigates. Spoken prompts and the whistle depend on the "voz" and "pito"
 * preferences, both of which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the divisor that scales
     * the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left on the last tick that ran while not paused or canceled; it stays 0 until
     * the first such tick.
     */
    private long timeRemaining;
    /**
     * Set by every button that should stop the countdown; it is cleared only by the continue
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or the exit dialog), so that a timer still ticking
     * neither updates the views nor navigates.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device on each banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView itemInfo = findViewById(R.id.buttonInfoClases);
        itemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags the pause so the running timer cancels on its next
                // tick; closing the info dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel1(MainActivity6.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView itemImage = findViewById(R.id.image);
        itemImage.setImageResource(R.drawable.clases_b_01);

        TextView itemTitulo = findViewById(R.id.titulo);
        itemTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view is left without a
        // GIF while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the click listener below can capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout itemInfoMov = findViewById(R.id.info);
        itemInfoMov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown before opening the detail screen; the user must press
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title); //Optional parameters
                myIntent.putExtra("desc", desc); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", video); //Optional parameters
                MainActivity6.this.startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 35 seconds, which makes the timer 35000 ms below.
        duration = Integer.parseInt("35");

        // BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless a pause is active, so repeated presses cannot start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the remaining time taken before the new timer is built; if the
                // pause came before any tick stored a value, this is 0.
                long timeRemaining = MainActivity6.this.timeRemaining;

                // Cancels the old timer first so two timers cannot tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start a new timer with the remaining duration
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, rounded down: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        // After a pause or cancel, finishing must not trigger navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // Speaks the resume prompt only when the voice preference is on, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)){
                    String txtWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtWeiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag is set here; the running timer cancels itself on its next tick and
                // leaves timeRemaining at the last saved value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Set the isPaused flag to true
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops without navigating, since this
                // handler opens the previous pause screen itself.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    final String ejercicioName = MainActivity6.this.ejercicioName;
                    // Announces the pause followed by this exercise's name, which differs from the
                    // right button and the timer's end, where the next exercise is named.
                    ttsManager.initQueue(pausa + ejercicioName);
                }
                // Inicia la activity de la pausa
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Sin animacion
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips ahead the same way the timer's end does, opening Pause_7 and naming the
                // next exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    final String ejercicioNext = MainActivity6.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Inicia la activity de la pausa
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                // Sin animacion
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object is not kept; its constructor builds it and shows it.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed text line through the system chooser after pausing the exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached; they read the field only when clicked, by
        // which time it has been assigned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started last in onCreate so progressBar, textView and ttsManager are already assigned
        // before the first tick uses them.
        final long timeExercise = duration * 1000;

        // Create a new timer with the given duration
        countDownTimer = new CountDownTimer(timeExercise, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // The same guard as in the resumed timer, so only an uninterrupted run reaches
                // onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible and stops it in onStop; the timer
        // flags are not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it pauses and asks through
     * the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog; closing it or choosing continue only
     * dismisses it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog also dismisses it, which has the same effect as the close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            Button btnOk = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run canceled, clears every activity in this task with
                    // finishAffinity, and then starts the class's level screen.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity6.this.finishAffinity();
                    MainActivity6.this.startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    /**
     * Runs only when a countdown ends without pause or cancel; it empties the bar, optionally
     * whistles and speaks, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            final String ejercicioNext = MainActivity6.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // Inicia la activity de la pausa
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        // Sin animacion
        overridePendingTransition(0, 0);
        finish();
    }


    // Banner Adds
    private void setUpBottomBanner() {
        // The ad request is built once in onCreate, and the listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity; the null checks cover a
        // lifecycle call that arrives before the view is assigned.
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
        // Cancels whichever timer is current so it cannot tick on views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
