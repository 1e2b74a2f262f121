/*
 * Runs a 40-second countdown before an exercise. It shows the exercise title and an animated GIF
 * read from assets, and when the time runs out it can play a whistle and queue the exercise name
 * to TTSManager, then opens MainActivity9 and calls finishAffinity. Pausing is cooperative: click
 * handlers only set isPaused or isCanceled, and the running CountDownTimer sees the flag on its
 * next tick and cancels itself, leaving timeRemaining at the last value it recorded. The continue
 * button builds a new timer from timeRemaining with the same tick and finish logic. Other buttons
 * jump to MainActivity8 or MainActivity9, or leave through a confirmation dialog, while a bottom
 * AdView follows the activity's pause, resume and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in fields, because the anonymous listeners and both timer instances
 * read and write the same flags.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * ejercicio0Name is announced only when moving back. The other four describe the current
     * exercise and go to the detail screen as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * While true, ticks stop updating the screen and onFinish does nothing. Every overlay, share
     * or exit action sets it, and only the continue button clears it.
     */
    private boolean isPaused =false;
    private CountDownTimer countDownTimer;
    /**
     * Marks a deliberate exit. It stops the timer the same way isPaused does, and the continue
     * button also resets it.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only on ticks taken while the timer is running. The continue button
     * uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    /**
     * Seconds. It sets the initial timer length and is also the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    // AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before it is handed to the view. If opening or
            // reading fails, the exception is swallowed and setup continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerciciosImagen = findViewById(R.id.ejer9);
        ejerciciosImagen.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the colorRojo color.
        ejerciciosImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView fondoImagen = findViewById(R.id.image);
        fondoImagen.setImageResource(R.drawable.clases_01);

        // Final copies are captured by the info listener below. They travel as the "titulo",
        // "desc", "gif" and "video" extras to DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The countdown halts while the detail screen is shown. After returning,
                        // the user has to press continue to restart it.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);

                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);

                        startActivity(intent);
                    }
                });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The dialog is created only for its side effect, and the timer stays
                        // paused afterward.
                        new DialogInfoClasesM7NoEquip(Pause_9.this);
                    }
                });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // AdMob

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40. sharedPref is read only for the "pito" and "voz" flags.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotation draws the bar flipped, so lowering the progress empties it from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer stops itself here. Outside this check, the timer is
                // stopped only by the continue button and by onDestroy.
                if (!isPaused && !isCanceled) {
                    // Remaining time is kept so the countdown can be resumed later
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 scales remaining time to 0–100. With duration 40
                    // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50. Integer
                    // division on the text makes 39999 ms show as 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that finishes after a pause or an exit must not advance to the next
                // screen.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" default to true when the preference has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes the activities in this task as well, unlike the arrow
                // buttons, which only call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(Pause_9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));


                    }
                });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without this guard, pressing continue while running would start a second
                        // timer next to the first.
                        if (!isPaused) return;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVoz = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textoAVoz);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Example: paused at 23400 ms remaining, the new timer runs 23400 ms,
                        // shows 23 on its first tick and sets progress to 23400/400 = 58.
                        long millis = timeRemaining;
                        // The old timer may not have ticked since the pause, so it is cancelled
                        // explicitly before it is replaced.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(millis, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    // Remaining time is kept so the countdown can be resumed later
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
                                // This mirrors the first timer's completion path. Any change to
                                // the next screen or the announcements has to be made in both
                                // places.
                                if (isPaused || isCanceled) return;


                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String textoAVoz = ejercicioName;
                                    ttsManager.initQueue(textoAVoz);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timer is not cancelled here. Its next tick sees isPaused and stops
                        // it, keeping timeRemaining for resuming.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVoz = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(textoAVoz);
                        }
                    }
                });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set so a timer still ticking cancels itself and its
                        // onFinish cannot open a screen after this one is left.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVoz = ejercicio0Name;
                            ttsManager.initQueue(textoAVoz);
                        }
                        // Goes back to MainActivity8 after announcing ejercicio0Name, and closes
                        // only this activity.
                        Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAVoz = ejercicioName;
                            ttsManager.initQueue(textoAVoz);
                        }
                        // Skips the remaining countdown and opens the same screen the timer would,
                        // without the whistle.
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible again, including after the detail or share
        // screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It pauses and asks for confirmation through the
        // same dialog as the close button.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor, so callers only instantiate it. It
     * sets isCanceled on the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can dismiss the dialog, which behaves like the continue choice and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);
            imageButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            button1.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the flag before finishing lets any pending tick cancel the
                            // timer and keeps onFinish from firing.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                            startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                        }
                    });
            // Dismissing alone does not resume the countdown. The user still has to press the
            // continue control on the screen.
            button2.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current countdown instance, whether it is the original timer or one rebuilt by
        // the continue button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device on the request before the ad is loaded.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequestBottom);
        // The listener's callbacks are empty, so ad loading or closing has no effect on the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
