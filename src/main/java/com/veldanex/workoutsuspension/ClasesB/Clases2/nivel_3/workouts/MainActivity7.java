/*
 * Runs one timed exercise of a level-3 workout. onCreate fills in the exercise's texts and GIF,
 * wires every control, and starts a 55-second CountDownTimer that refreshes a seconds label and a
 * percentage progress bar every 100 ms. Pausing works through shared flags: handlers set isPaused,
 * and the running timer cancels itself on its next tick, leaving the time left in timeRemaining.
 * The continue button starts a fresh timer from that value. isCanceled marks that the screen is
 * leaving, so onFinish cannot navigate. A finished countdown or either arrow optionally speaks a
 * cue, opens a pause screen and finishes this one.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: runs a 55-second countdown, then opens Pause_8; the left and right
 * arrows jump to Pause_7 or Pause_8 and finish this screen.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Timers run for duration * 1000 ms, and progress divides by
     * duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise: info, panel, pause, arrows, close, share
     * and back. Both timers check it on each tick and cancel themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is leaving, by an arrow or by Salir, so onFinish cannot open a
     * pause screen afterwards. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Texts and asset names for this exercise, set in onCreate and read by the info panel, the
     * arrows and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the exercise and shows the level's info dialog. Only the continue
        // button resumes afterwards.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel3(MainActivity7.this); //Dialogo
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        // Name of the following exercise, spoken by the right arrow and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView buttonImage = findViewById(R.id.image);
        buttonImage.setImageResource(R.drawable.clases_b_02);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory and handed to the view. If the asset cannot be
        // opened, the view just shows no animation and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //Gif no encontrado
        }

        // Final copies capture the exercise details for the panel's click handler.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageViewinterno = findViewById(R.id.ejer7);
        imageViewinterno.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutinterno = findViewById(R.id.info);
        // Tapping the exercise panel pauses and opens the detail screen with title, description,
        // GIF asset name and video id as extras. This screen is not finished, so it is still there
        // when the user comes back.
        linearLayoutinterno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent); //Info ejercicio
            }
        });

        // Hides the step icons ejer11 to ejer15 of the shared layout.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, so the countdown is always 55 seconds.
        duration = Integer.parseInt("55");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so repeated taps cannot
                // stack timers.
                if (!isPaused) return;
                // Starts a new timer from the saved remaining time instead of resuming the old one,
                // which is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationToUse = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationToUse, 100) {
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
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue plays only when the "voz" preference is on. It defaults to true
                // when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Pause stops the GIF, optionally speaks, and sets the flag. The timer itself stops on its
        // next tick.
        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        // The left arrow goes to Pause_7 and speaks the pausa string followed by this exercise's
        // name. Both flags are set first, so any pending tick or onFinish does nothing.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(textToSpeak + name);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish(); //Pausa
            }
        });

        // The right arrow skips to Pause_8 and announces the next exercise. That is the same
        // target as a finished countdown, but without the whistle or the progress reset.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + next);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); //Pausa
            }
        });

        // Close pauses and asks for confirmation through DialogCerrarRutina.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share pauses and opens the system chooser with a plain-text link.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the other end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created here, at the end of onCreate, yet it exists before any listener above can run,
        // because clicks are handled only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, with a tick every 100 ms.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing cancels this timer from inside onTick, so it takes effect up to 100 ms
                // late, and timeRemaining keeps the value from the last tick before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // With 54950 ms left the label shows 54, because integer division drops the
                    // fraction.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percentage of time left. For example, 27500 / (55 * 10) =
                    // 50, and a tick near 55000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever isPaused holds.
        // onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never calls super, so it cannot close the screen directly. Instead it pauses and asks
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        //Диалоговое вікно//
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a countdown, reached from either timer. It clears the bar, whistles if "pito"
     * is on (default true), announces the next exercise if "voz" is on, then replaces this screen
     * with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(textToSpeak + next);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a single request that names DEVICE_ID as a test device. Both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resume ads
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Destroy ads.
        super.onDestroy();
        // Cancelling here stops any tick from reaching the views after destroy. The banner is
        // released afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // Диалоговое вікно//
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, so callers only construct it. Callers pause before
         * or right after creating it. Dismissing through the close icon, Continuar, back or an
         * outside tap (it is cancelable) leaves the screen paused until continue is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the paused timer cannot finish and open Pause_8
                    // while the task is torn down.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity. The level screen is then started fresh from the application
                    // context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
