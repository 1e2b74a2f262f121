/*
 * Runs a 50-second rest countdown before the next exercise. It shows that exercise's title,
 * animated gif, a progress bar and the remaining seconds, then hands off to MainActivity5 when
 * time runs out. Pausing works through a flag: the pause, info, share, close and back actions set
 * isPaused, and the timer's tick callback then cancels the timer. timeRemaining keeps the last
 * ticked milliseconds, so the continue button can start a fresh timer from there. isCanceled marks
 * leaving the screen for good, and both flags also stop onFinish from navigating. Whistle and
 * voice cues depend on the "pito" and "voz" preferences, which both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";
    /**
     * Rest length in whole seconds, set to 50 in onCreate; it sizes the timer (duration * 1000 ms)
     * and scales the progress (duration * 10 ms per point).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any timer or click can queue speech through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Points at whichever timer is current; the continue button replaces it, and onDestroy cancels
     * the latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by every action that should freeze the countdown and read on each tick and in onFinish;
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the close dialog's exit, so a timer that is still
     * running stops and cannot navigate; the continue button clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; it stays 0 until the first tick, and that 0 is
     * what a continue pressed before then would restart from.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info dialog and freezes the countdown; only the continue button starts
                // it again.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno14(Pause_5.this);
            }
        });

        // Datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Asset file name, read below and also passed on to the detail screen.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        // Ocultar los indicadores de ejercicio 11 a 15
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory with Commons IO and handed to the view as bytes;
        // on an IOException the view is left without an animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // An SRC_IN filter tints indicator ejer5 red, so only the icon's own pixels take the
        // colour.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Mostrar detalle del ejercicio
        final String titulo2 = ejercicioName;
        // Final copies, so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this,
                        DetailActivityClases.class);
                // The detail screen gets the title, description, gif name and video id under the
                // extra keys titulo, desc, gif and video.
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length comes from a fixed string parsed to 50; sharedPref is used only for the
        // pito and voz flags.
        String d = "50";
        duration = Integer.parseInt(d);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown of duration * 1000 = 50000 ms with a 100 ms interval, started at once.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases
                .helper.CountDownTimer(duration * 1000, 100) {

            public void onTick(long l) {

                // Once paused or canceled, the timer cancels itself on its next tick instead of
                // updating the UI, so timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated: 49900 ms shows 49.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is l / (50 * 10) = l / 500, so 50000 ms gives 100, 25000 gives 50,
                    // and anything under 500 gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);

                    timeRemaining = l;

                } else {

                    this.cancel();
                }
            }

            public void onFinish() {
                // If a pause or cancel lands just before the end, the hand-off is skipped and the
                // screen waits for continue.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks ejercicioName to announce the upcoming exercise.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioNameVoz);
                }

                // Reset progress bar
                progressBar.setProgress(0);

                // Abrir nueva activity
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity5 does not land on them.
                finishAffinity();
            }
        }.start();

        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and freezes the countdown behind it; the countdown
                // stays frozen if the dialog is only dismissed.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a plain-text share through the system chooser; pausing first keeps the
                // countdown stopped while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String appLink = "https://play" + "." + "google" + "." +
                        "com/store/apps/details?id=com.veldanex" + "" +
                        "" + "." + "workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Contador

                long milisRestantes = timeRemaining;

                // Cancelling first keeps two timers from both ticking into the same views and both
                // launching MainActivity5.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from milisRestantes
                // while progress still divides by duration * 10; the bar therefore picks up where
                // it stopped, so 20000 ms left resumes at 40.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases
                        .helper.CountDownTimer(milisRestantes, 100) {

                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = l;

                        } else {

                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioNameVoz);
                        }

                        // Reset progress bar
                        progressBar.setProgress(0);

                        // Abrir nueva activity
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;

                // Pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the running timer stops at its next tick and its
                // onFinish, if reached, does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, read from string trx_01, as the screen moves back to
                    // MainActivity4.
                    String ejercicio0NameVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameVoz);
                }

                Intent intent = new Intent(Pause_5.this,
                        MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() here, unlike finishAffinity in onFinish, so activities below in
                // the task stay.
                Pause_5.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest: same target and voice cue as onFinish, but without the whistle
                // or the progress reset, and with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioNameVoz);
                }

                Intent intent = new Intent(Pause_5.this,
                        MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The gif animates whenever the activity becomes visible and stops when it is hidden,
        // whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    // Override the onBackPressed() event.
    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it shows the exit dialog and
        // freezes the countdown instead.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the instance is not kept, and
     * as an inner class its listeners reach Pause_5's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // Quitar barra superior
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, like the close and continue buttons;
            // all of these leave isPaused set.
            dialog.setCancelable(true);
            // Remover background superior y laterales
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so no later tick or finish can run the
                    // hand-off; then Clase6Nivel3Entreno14 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the user must still press the continue icon to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "AdRequest.Builder.addTestDevice("ABCDE0123")".
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner with a request that registers DEVICE_ID as a test device.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        // Pauses the banner while the screen is not in the foreground; the countdown itself is not
        // paused here.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner paused in onPause.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the latest countdown so it cannot go on to launch MainActivity5 after the screen
        // is gone; any timer replaced earlier was already canceled by the continue button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources last.
            mBottomBanner.destroy();
        }
    }
}
