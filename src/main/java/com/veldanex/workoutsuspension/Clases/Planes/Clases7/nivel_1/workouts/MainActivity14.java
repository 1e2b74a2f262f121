/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise title and an animated
 * GIF read from the app assets, then counts down 35 seconds on a text view and a progress bar. All
 * click handlers and both timer callbacks share two flags, isPaused and isCanceled; setting either
 * makes the next tick cancel the running timer. timeRemaining keeps the last ticked value so
 * Continue can build a new timer from there. When the countdown ends, or the user taps next or
 * back, the screen optionally whistles and speaks, opens the matching pause screen and finishes
 * itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Found near the end of onCreate; the timer callbacks that write to it only run after that
     * point.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised at the end of onCreate, after the listeners are attached; the
     * listeners only read it when clicked.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it sets the first timer's start time and the divisor for
     * the progress percentage.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the exercise; only Continue clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows, exit dialog) so a timer still running cannot trigger
     * onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining =0;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Ejercicio informacion --------------------------------------
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView BuonInfo = findViewById(R.id.buttonInfoClases);

        BuonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the exercise while the info dialog
                // is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity14.this);
            }
        });

        //Ejercicio info:
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Asignar nombre al ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; on an IOException
        // the view is simply left without animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer14);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF name and video id as
                // extras.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // Yields 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; if Continue is tapped before any tick has
                // run, this is 0.
                long startTime = timeRemaining;
                // The previous timer is cancelled before its reference is replaced by the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new  CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or exit set from another handler takes effect here, at most one
                        // 100 ms interval later.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Whole seconds, truncated: 12900 ms left shows "12".
                        String timeLeftFormatted = String.valueOf(millisUntilFinished / 1000);
                        textView.setText(timeLeftFormatted);
                        // Percentage of time left: with duration 35 the divisor is 350, so 35000
                        // ms gives 100 and 17500 ms gives 50.
                        int progress = (int)(millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String next_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next_pause);
                }
                isPaused = true;
            }
        });

        ImageView arrowback = findViewById(R.id.left);
        arrowback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next_pause = getResources().getString(R.string.pausa);
                    String next_ejercicio = ejercicioName;
                    ttsManager.initQueue(next_pause + next_ejercicio);
                }
                // Back goes to Pause_14; the countdown finish and the next arrow both go to
                // Pause_15.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so returning from the pause
                // screen does not land here.
                finish();
            }
        });

        ImageView arrownext = findViewById(R.id.right);
        arrownext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next_pause = getResources().getString(R.string.pausa);
                    String next_ejercicio = ejercicioNext;
                    ttsManager.initQueue(next_pause + next_ejercicio);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only shown; the exercise stays paused until Continue is tapped,
                // even if the dialog is dismissed.
                new DialogCerrarRutina(MainActivity14.this);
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
                // Shares a plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, computed in int arithmetic before widening to long.
        long startTime = duration*1000;
        // Objeto CountDownTimer
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                String timeLeftFormatted = String.valueOf(millisUntilFinished / 1000);
                textView.setText(timeLeftFormatted);
                int progress = (int)(millisUntilFinished / (duration*10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
            @Override
            public void onFinish() {
                // A timer that still finishes after a pause or exit must not move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it restarts when the activity becomes visible again and
        // stops when it is hidden.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Muestra el dialogo de salir cuando el usuario toca le boton de "atras" en el telefono.
    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour, so the key shows the exit dialog and pauses
        // instead of closing the screen.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, since the last tick may have left a small non-zero
        // value.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next_pause = getResources().getString(R.string.pausa);
            String next_ejercicio = ejercicioNext;
            // Speaks the pause announcement joined directly with the next exercise's name.
            ttsManager.initQueue(next_pause + next_ejercicio);
        }
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are empty, so ad load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    // Cuadro de dialogo que aparece al salir.
    private class DialogCerrarRutina {
        /**
         * Building an instance builds and shows the dialog at once; callers keep no reference to
         * it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue only dismiss the dialog; isPaused stays true, so the timer does
            // not restart by itself.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled before finishing, so no pending timer
                    // callback can navigate afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the level screen then starts as the only screen of the routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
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

    // ------------------------------------------- Modificaciones para el AdView -----------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate; the null checks keep these lifecycle calls from
        // failing if it was never found.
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
        // Cancels any timer that is still running when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
