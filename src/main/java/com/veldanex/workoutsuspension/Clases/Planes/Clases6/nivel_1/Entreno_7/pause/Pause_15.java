/*
 * Runs a 40-second get-ready countdown for the exercise loaded from the "z99" resources, showing
 * its GIF, its name and a draining progress bar. When the countdown finishes, it announces the
 * exercise and opens MainActivity15, ending the rest of the task. The flags isPaused and
 * isCanceled are shared by every button, the close dialog and the timer callbacks. A pausing
 * action sets isPaused, which makes the running timer stop updating, and the continue button
 * builds a fresh timer from timeRemaining. The left and right buttons set both flags before
 * jumping to MainActivity9 or MainActivity15, so the abandoned timer's finish does nothing.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Initialised in onCreate before any listener or timer can queue text on it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, back, share, pause, left and right actions and cleared only
     * by the continue button. While it is true, onTick skips updates and onFinish returns without
     * navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by the left or right button or the dialog's exit, so a timer ending later
     * cannot whistle, speak or navigate. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running. The continue button starts its replacement
     * timer with this many milliseconds.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Only passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Sets up the fixed exercise data, the GIF, the banner and the first countdown, then wires the
     * listeners that later act on the shared flags and timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing lets the info dialog be read without the countdown advancing. Only the
                // continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(Pause_15.this);
            }
        });

        // Spoken by the left button, while ejercicioName is spoken on finish and by the right
        // button.
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;

        // Reads the whole asset into memory. If it cannot be opened, the IOException is swallowed,
        // the view stays empty and setup continues.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but paints it entirely in colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaving for the detail screen pauses the countdown. On return, onStart restarts
                // the GIF, but the timer stays halted until continue is pressed.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read for the "pito" and "voz" keys, both of which count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tt = "40";
        duration = Integer.parseInt(tt);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress is millisUntilFinished / (duration * 10), which divides by 400: 40000 ms gives
        // 100, 23400 gives 58 and 399 gives 0. The label shows whole seconds, so 39999 ms reads
        // 39.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Once paused or canceled, a tick calls cancel() instead of updating, so
                // timeRemaining keeps the last running value.
                if (!(isPaused || isCanceled)) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int donePercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(donePercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out after the user paused or left must not whistle, speak or
                // navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);


                // Starting MainActivity15 and then calling finishAffinity closes this activity and
                // those below it in the task, so back from the next screen does not land here. The
                // zero transition removes the switch animation.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and pausing keeps the countdown
                // still while it is open.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then hands a fixed plain-text message to the system share chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so repeated taps cannot start extra timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer before the field is overwritten with the replacement
                // built from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same math with duration still 40, so the bar picks up where it stopped.
                // For example, resuming with 23400 ms shows 58 and counts down to 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!(isPaused || isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int donePercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(donePercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The next tick sees isPaused, calls cancel() and leaves timeRemaining unchanged.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });


        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer neither updates the
                // views nor navigates. Because finish() is used rather than finishAffinity, only
                // this activity ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown, with the same target as finishing but no
                // whistle and only this activity ended.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible, whatever isPaused holds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. It opens the close dialog and pauses.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor and keeps no reference to it. The
     * close and continue buttons, and back, since it is cancelable, only dismiss it, so the screen
     * stays paused until the main continue button is used.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context dialog_context) {

            final Dialog dialog = new Dialog(dialog_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before leaving, so its finish cannot open
                    // MainActivity15, then goes to Clase6Nivel1Entreno7.
                    isCanceled = true;

                    dialog.dismiss();
                    Pause_15.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests one banner ad with DEVICE_ID registered as a test device. The listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the activity's resume to the banner, and the null check covers a banner view that
     * was not found.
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
     * Cancels the live timer so its finish logic cannot run after the activity is gone, then
     * releases the banner.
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
