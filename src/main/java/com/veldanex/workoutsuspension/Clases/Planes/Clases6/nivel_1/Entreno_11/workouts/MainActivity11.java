/*
 * Runs a 35-second timed screen for one exercise and moves on to Pause_12 when time runs out. The
 * screen shows the exercise's name, its GIF and a bottom ad banner. A CountDownTimer ticks every
 * 100 ms. While neither isPaused nor isCanceled is set, it updates the seconds text, the progress
 * bar and timeRemaining; otherwise it cancels itself. Pause, info, share, close and back-press
 * only set flags, and continue replaces the timer with one built from timeRemaining. Both timers
 * end in onCountdownFinish. The arrows jump to Pause_11 or Pause_12, with voice and whistle cues
 * gated by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_11.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks and listeners share the fields below. isPaused halts the countdown so
 * continue can resume it, and isCanceled marks that the screen is being left, so no timer finish
 * navigates again.
 */
public class MainActivity11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it also sets the progress divisor, so it must be set before
     * either timer is built.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue rebuilds the timer from it, and it
     * stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    private AdView mBottomBanner;

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken with the pausa prefix whenever the screen moves
     * forward to Pause_12.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown; only the continue button resumes it.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno11 dialogInfo = new DialogInfoClases6Nivel1Entreno11(MainActivity11.this);
            }
        });

        // Current exercise data from string resources, plus the GIF asset file name and a video
        // value that is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // The whole asset is read into memory because GifImageView takes raw bytes; if opening
            // or reading throws, no bytes are set and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video, while this countdown stays paused.
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 35 seconds, read by both timers for their length and their progress divisor.
        duration = Integer.parseInt("35");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Obtener el botón de continuar
        ImageView play = findViewById(R.id.continuar);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running countdown has nothing to resume, so the tap is ignored and no second
                // timer starts beside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Example: paused with 20300 ms left, the new timer runs 20300 ms and progress
                // resumes at 20300 / 350 = 58.
                long remainingTime = timeRemaining;
                // Disposes of the old timer object before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels a timer directly. The timer checks these flags and
                        // cancels itself, so pause and leave actions only have to set a flag.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Both timers share the same end-of-countdown steps in onCountdownFinish.
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the flag and animation change; the seconds text and bar keep their last
                // values until continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set, so the running timer cancels on its next tick and
                // onCountdownFinish cannot also fire.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The pausa string and the current exercise name are joined into one
                    // utterance.
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }


                // Goes back to Pause_11, and finish() closes only this activity.
                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                MainActivity11.this.startActivity(i);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Same as the left arrow, but it leads forward to Pause_12 and announces the next
                // exercise.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }

                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                MainActivity11.this.startActivity(i);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown under it.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown so it cannot run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // init TTSManager
        ttsManager = new TTSManager();
        // Set up before the timer starts, because onCountdownFinish may queue speech.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the full time left: the divisor is 350, so 35000 ms gives 100
                    // and 17500 ms gives 50; the seconds text truncates, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled screen must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, without touching the countdown
        // flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when either timer ends unpaused: it clears the bar, plays the optional whistle,
     * announces the next exercise, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, for example 400 ms / 350 = 1.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        // Unlike the exit dialog, finish() here closes only this activity.
        Intent i = new Intent(MainActivity11.this, Pause_12.class);
        MainActivity11.this.startActivity(i);
        MainActivity11.this.overridePendingTransition(0, 0);
        MainActivity11.this.finish();

    }

    /**
     * Building an instance creates and shows the exit dialog immediately; as an inner class, it
     * can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back keeps the countdown paused, like the
            // dialog's close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving, so the paused timer cannot navigate;
                    // finishAffinity clears this activity and those beneath it in the task before
                    // Clase6Nivel1Entreno11 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });

            // Only dismisses; isPaused stays set until the screen's own continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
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
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks are empty, so ad events change nothing on this screen.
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
        // Forwards the lifecycle to the banner; the null check covers the banner field not yet
        // being set.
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
        // Cancelling here keeps timer callbacks from touching views or starting Pause_12 after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
