/*
 * Runs the 40 second rest before the exercise loaded from the z55 resources, then opens
 * MainActivity8. Its left button returns to MainActivity7, the screen Pause_7 opens, and the
 * previous exercise name it announces is the z52 string Pause_7 shows. isPaused and isCanceled are
 * shared by the listeners and the timers. Either flag stops the current timer at its next tick and
 * blocks its onFinish. Only the continue button clears them, by replacing the timer with one that
 * starts from timeRemaining. Unlike Pause_7, this screen has no interstitial, and its exit dialog
 * finishes only itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // TextToSpeech object
    private TTSManager ttsManager = null;

    /**
     * Set by info, details, share, pause, close and Back, and cleared only by continue. Each tick
     * and each onFinish of the current timer tests it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen was left through left, right or the exit dialog, so no later tick or
     * onFinish acts.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick, from which the continue button starts
     * its replacement timer. It is 0 before the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //retrato
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and the count; only continue resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(Pause_8.this);
            }
        });

        // Previous exercise's name, spoken only by the left button.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Identifier passed unchanged to DetailActivityClases in the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";

        TextView ejercicio__name = (TextView) findViewById(R.id.titulo);
        ejercicio__name.setText(ejercicioName);

        // gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the full GIF asset into a byte array for GifImageView. If the asset cannot be
            // opened, the view stays empty and onCreate continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // iconos de cada pantalla
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // muestra los detalles del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout lay2 = (LinearLayout) findViewById(R.id.info);
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening DetailActivityClases, so the count does not run out while
                // the details are on top.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Bottom Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner lifecycle is passed on in onResume, onPause and onDestroy.
        setUpBottomBanner();

        // Preparación
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get the duration of the pause
        duration = Integer.parseInt("40");

        // calculate the duration in milliseconds
        long millisInFuture = duration * 1000;

        // millisInFuture above is 40 * 1000 = 40 000 ms. The bar is rotated 180 degrees, so its
        // fill recedes from the other side as progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Tts
        ttsManager = new TTSManager();
        // Initialised before the timer and before every listener that queues speech is set up.
        ttsManager.init(this);

        // iniciar una cuenta final
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // Each 100 ms tick: a paused or cancelled state stops this timer; otherwise the
                // label and the bar are refreshed. Example with 9 950 ms left: the label shows 9,
                // and progress is 9 950 / 400 = 24.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // show the remaining time in the text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // calculate the progress as a percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // set the progress in the progress bar
                    progressBar.setProgress(progress);

                    // Corrige el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Returns early if a pause or exit came after the last tick, so MainActivity8
                // opens only at the end of an uninterrupted countdown or through the right button.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" are read when the count ends and default to true, so settings
                // changed while paused take effect.
                if ( sharedPref.getBoolean("pito", true) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if ( sharedPref.getBoolean("voz", true)  ) {
                    String stringName= ejercicioName;
                    ttsManager.initQueue(stringName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the same-affinity activities under it,
                // leaving MainActivity8 on top.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // cerrar rutina
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object exists only to show itself. Pausing after showing it is enough
                // because the timer checks isPaused on its next tick.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ShareButton
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share also pauses, so on return from the chooser the count stays stopped until
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // continuar TimePause
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so a running countdown is never duplicated.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String stringName = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled and replaced. Progress still divides by the full
                // duration, so with 30 000 ms left the bar resumes at 30 000 / 400 = 75, not 100.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // show the remaining time in the text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // calculate the progress as a percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // set the progress in the progress bar
                            progressBar.setProgress(progress);

                            // Corrige el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same finish sequence as the first timer, guarded the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String stringName = ejercicioName;
                            ttsManager.initQueue(stringName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // pausar TimePause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself at its next tick, and isCanceled
                // stays false.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String stringName = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(stringName);
                }
            }
        });

        // left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before navigating stops the running timer and blocks its
                // onFinish. finish, not finishAffinity, removes only this screen.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true) ) {
                    String stringName= ejercicio0Name;
                    ttsManager.initQueue(stringName);
                }
                // Goes back to MainActivity7, the screen Pause_7 opens at the end of its
                // countdown.
                Intent intent = new Intent(Pause_8.this, com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and opens MainActivity8 at once, announcing the
                // upcoming exercise name.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)  ) {
                    String stringName= ejercicioName;
                    ttsManager.initQueue(stringName);
                }
                Intent intent = new Intent(Pause_8.this, com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground. The countdown stays as the flags left
        // it.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it shows the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cerrar rutina dialog
    private class DialogCerrarRutina {
        /**
         * Built and shown entirely in the constructor, using the outer activity as context. The
         * close and continue buttons only dismiss it, as does Back since the dialog is cancelable,
         * and in those cases the count stays paused.
         */
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(Pause_8.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button SalirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ContinuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            SalirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the paused timer cannot open MainActivity8 later.
                    // Then only this activity finishes and the plan screen Clase6Nivel3Entreno11
                    // is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });
            ContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Bottom Ad
    private void setUpBottomBanner() {
        AdRequest greyBottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener callbacks are empty, so banner events have no effect on the countdown.
        mBottomBanner.loadAd(greyBottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Only the banner is paused. The flags are untouched, so the countdown keeps running in
        // the background.
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, which may be one created by continue, since countDownTimer is
        // reassigned on every resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
