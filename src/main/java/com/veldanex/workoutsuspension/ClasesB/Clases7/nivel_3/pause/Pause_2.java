/*
 * Runs a 50-second countdown screen that leads into MainActivity2. It shows the exercise GIF and
 * title and tints the ejer2 step icon red. onCreate builds the views and starts a CountDownTimer.
 * Its ticks refresh a seconds label and a progress bar and store timeRemaining. If the timer ends
 * without interruption, it may whistle and speak the exercise name, depending on the "pito" and
 * "voz" preferences, then opens MainActivity2. Every button and both timer instances share the
 * isPaused and isCanceled flags: pausing actions set them, the next tick cancels the timer, and
 * continuar starts a new timer from timeRemaining. The arrows, the close dialog and the back key
 * are the other ways out.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {


    /**
     * Read each time a whistle or spoken prompt is due; the "pito" and "voz" keys count as true
     * when they were never stored.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, fixed at 50 in onCreate. It also scales the progress value, so
     * the bar's 0 to 100 range matches the full countdown.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that halts the countdown. Timer callbacks check it, so the running timer
     * cancels itself on its next tick and onFinish does not navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or the exit button). Like isPaused, it stops the
     * timer and blocks onFinish; only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continuar uses it as the
     * length of the new timer. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * Exercise texts used for the title, the detail-screen extras and speech; the three string
     * fields all load the trx_01 resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stops the GIF and pauses the countdown before the info dialog opens; only
                // continuar restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF bytes from assets. If the asset cannot be opened, the IOException is
        // ignored, the view stays empty, and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color, marking ejer2 as the
        // current step.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext() ,R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses this countdown; it resumes only through
                // continuar after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "50";
        duration = Integer.parseInt(duration2);
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a round, so its fill shrinks toward the opposite end from its
        // default direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is set up before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, computed in int before widening to long.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining milliseconds onto 0 to 100 by dividing by duration * 10 =
                    // 500. For example, 25,000 ms gives 50, and 50,000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick after a pause or exit cancels this timer, so timeRemaining keeps the
                    // value from the last live tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Returns when the finish comes after a pause or exit, so a stopped countdown
                // neither whistles nor navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent pasoIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(pasoIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, leaving MainActivity2 as the screen the user returns into.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and sends a plain-text message through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when the countdown is not paused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags before the new timer starts, so its callbacks pass their
                // guards.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before it is replaced, so it can no longer fire
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat the first timer's logic. It starts from timeRemaining, so a
                // pause at 23,400 ms resumes with 23,400 ms left.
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent pasoIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(pasoIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself. The flag makes the next tick cancel it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish cannot also open
                // a screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent pasoIntent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(pasoIntent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, the arrows close only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as the natural end of the countdown, but reached at once and closing
                // only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent pasoIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(pasoIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. The countdown still follows
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog right away; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, like the close and continue buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so the stopped timer stays inert, then leaves for
                    // Clase7ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    startActivity(intent);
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

    /**
     * Passed to the ad request as a test-device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // Builds one ad request and loads it into the bottom banner. The listener's callbacks do
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null checks guard the banner calls. The banner is assigned in onCreate, before the
        // first resume.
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
        // Cancels the timer when the activity is destroyed, so no tick or finish runs against
        // finished views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
