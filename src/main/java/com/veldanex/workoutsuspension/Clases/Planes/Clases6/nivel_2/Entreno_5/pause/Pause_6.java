/*
 * Previews the next exercise (title, asset GIF, details link) and runs a 60-second countdown whose
 * 100 ms ticks update a seconds label and a progress bar. Buttons reach the timer only through
 * isPaused and isCanceled. The timer checks them on each tick, cancels itself when either is set,
 * and leaves its last reading in timeRemaining for continuar to restart from. Finishing plays a
 * whistle and voice by preference and clears the task, while the arrow buttons jump to the
 * neighbouring workout screens. Close and back show an exit dialog, and a banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises. It counts down 60 seconds while previewing the next
 * exercise, then opens MainActivity6 on its own.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Given to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every interaction that takes the user's attention; the next tick of the running timer
     * sees it and cancels.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving through an arrow or the exit dialog; continuar clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each live tick; it is the start length of the timer built by continuar.
     */
    private long timeRemaining = 0;
    /**
     * Seconds. It doubles as the progress divisor: millis / (60 * 10) maps 60000 ms to 100.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, announced when the left arrow goes back to MainActivity5.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait so turning the device does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Stops the animation and pauses. The dialog shows itself from its
                        // constructor and does not restart the timer.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases6Nivel2Entreno5 dialogInfo = new DialogInfoClases6Nivel2Entreno5(Pause_6.this);
                    }
                }
        );

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset name, read below and passed on as the "gif" extra.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // setBytes needs the whole GIF, so the asset is read fully into a byte array. A failed
            // read is swallowed, leaving the screen without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // A red SRC_IN tint on the ejer6 indicator keeps the icon's shape but replaces its
        // colours.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout imageinfo = findViewById(R.id.info);
        // Final copies captured by the listener when it is created.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        imageinfo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Pausing before the detail screen opens means the countdown is not
                        // running while it is shown; on return, onStart restarts only the GIF.
                        isPaused = true;
                        Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", g);
                        intent.putExtra("video", v);
                        startActivity(intent);
                    }
                }
        );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" are read from here with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicio voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms.
        final long millisInFuture = duration * 1000;
        // At a 100 ms interval the bar moves smoothly, while the label changes once per second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Checked first, so once either flag is set this timer stops on its next tick and
                // timeRemaining keeps the previous value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: with 12800 ms left, the label shows 12 and the progress is 12800 /
                    // 600 = 21.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // If a flag was set after the last tick, onFinish still arrives, and this return
                // keeps it from moving on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Sets the bar to zero, since the last tick can leave a small value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Removes this task's activities, so backing out of MainActivity6 does not land on
                // this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the exit dialog and pauses; dismissing the dialog leaves the
                        // countdown stopped.
                        DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Sharing pauses so the rest time does not run out while the chooser is
                        // up.
                        isPaused = true;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Ignored unless paused, which keeps a second timer from running next to
                        // the first.
                        if (!isPaused) return;
                        // Se reanuda la voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        // Both flags are cleared so the new timer's ticks are not cancelled
                        // straight away.
                        isCanceled = false;
                        // Se reanuda el conteo
                        final long millisInFuture = timeRemaining;
                        // Cancels the old timer if it has not ticked since the pause, leaving one
                        // timer in charge.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // If timeRemaining is still 0 because no tick ran before the pause, this
                        // timer ends almost at once and opens MainActivity6.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Uses the full duration as the divisor: 30000 ms left gives
                                    // 50, the same as before the pause.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        // Pause only sets the flag; the timer stops on its next tick.
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                }
        );

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Setting isCanceled as well stops a running timer on its next tick, so it
                        // cannot open MainActivity6 after this navigation.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }

                        Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Uses finish rather than finishAffinity, so earlier activities in the
                        // task stay.
                        finish();
                    }
                }
        );

        ImageView buttonRight0 = findViewById(R.id.right);
        buttonRight0.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        isPaused = true;
                        // Skips the remaining rest and opens MainActivity6 with the same
                        // announcement the finish would give.
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation only; isPaused stays set, so the countdown needs continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation, built and shown by its constructor; callers drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it. Like cerrar and continuar, this leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }
            );
            buttonCerrarRutina.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Set before leaving, so a tick still due cancels the countdown
                            // instead of finishing into MainActivity6.
                            isCanceled = true;
                            dialog.dismiss();
                            // Closes only this activity, then starts the workout's overview
                            // screen.
                            finish();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                        }
                    }
            );
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Only dismisses; the screen's continuar is what restarts the
                            // countdown.
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Banner request marked with the test device; the listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so none of its callbacks runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
