/*
 * Runs a 45-second rest screen between two exercises of a workout. It shows the coming exercise's
 * title and animated GIF and counts down on a text view and a reversed progress bar. When time
 * runs out it plays a whistle, speaks the exercise name and opens MainActivity7. The pause,
 * continue, info, share and close controls all work through two shared flags, isPaused and
 * isCanceled, which every timer tick checks: a tick that sees either flag cancels its timer, and
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer from
 * it. The left and right arrows leave early, to MainActivity6 or MainActivity7, and a bottom ad
 * banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one live countdown at a time, referenced by countDownTimer so that onDestroy and the
 * continue button can cancel it.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back to MainActivity6; the other four describe the
     * exercise whose title and GIF this screen shows, and they are forwarded to
     * DetailActivityClases.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running countdown at its next tick and blocks onFinish; isCanceled does
     * the same but is set only when leaving the screen, so the continue button clears both.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and is the start value
     * for each timer the continue button creates.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets isPaused so the countdown stops at its next tick while the info dialog is
                // open; it resumes only through the continue button.
                new DialogInfoClases6Nivel1Entreno1(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the
            // IOException is ignored and the view stays without animation while the rest of the
            // screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView baner = findViewById(R.id.image);
        baner.setImageResource(R.drawable.clases_06);

        // Copied into local variables so the anonymous click listener below can capture them.
        String nombre = ejercicioName;
        String infoD = ejercicioDesc;
        String pathImagen3 = ejercicioGif;
        String pathVideo = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so coming back from it leaves the
                // countdown stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", infoD);
                intent.putExtra("gif", pathImagen3);
                intent.putExtra("video", pathVideo);

                startActivity(intent);
            }
        });

        // ads BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Read inside the timer callbacks, where the pito key gates the whistle and voz gates
        // spoken text, both defaulting to on; it must be set before the timer starts.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, parsed from a fixed string, so duration is 45.
        String value = "45";
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // indicamos el progreso hacia la izquierda

        textView = findViewById(R.id.timer);

        final CountDownTimer Pause_timer;

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        int times = duration * 1000; // [3 sek+): 3000 | [45 sek]: 45000
        // Counts down 45000 ms with a 100 ms step. Each tick shows whole seconds (44999 ms shows
        // 44) and sets progress to millisUntilFinished / (duration * 10): 45000 / 450 = 100 at the
        // start, 22500 / 450 = 50 halfway, and 0 at the end.
        Pause_timer = new CountDownTimer(times, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // The timer is cancelled here, not in the pause handler, so timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {
                // Stops the screen from moving on when a pause or cancel was set between the last
                // tick and the end.
                if (isPaused || isCanceled) return;

                // pitido finish
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // tts finish
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }

                progressBar.setProgress(0);

                Intent aux = new Intent(Pause_7.this, MainActivity7.class); // activity siguiente ejercicio
                startActivity(aux);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, unlike
                // the arrow buttons, which finish only this one.
                finishAffinity();
            }
        };

        Pause_timer.start();
        // Stored so later code can cancel it; the continue button replaces this reference with
        // each new timer.
        countDownTimer = Pause_timer;


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so no method is called on
                // the returned object.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out while the share chooser is
                // shown.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so pressing it during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                // tts continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before cancelling, so the new timer starts from the last ticked value;
                // for example, pausing at 30 s leaves about 30000 ms and the bar continues near
                // 66.
                final long remaining = timeRemaining;
                final CountDownTimer pause_timer;
                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not yet seen the pause flag on a tick,
                    // so it stops driving the same views.
                    countDownTimer.cancel();
                }
                pause_timer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full 45-second duration, not by remaining, so
                            // the bar picks up where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // tts finish
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextEx = ejercicioName;
                            ttsManager.initQueue(nextEx);
                        }
                        progressBar.setProgress(0);

                        // Same end sequence as the first timer; a change to the next screen must
                        // be made in both places.
                        Intent aux = new Intent(Pause_7.this, MainActivity7.class); // activity siguiente ejercicio
                        startActivity(aux);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                pause_timer.start();
                countDownTimer = pause_timer;
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                // tts pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                isPaused = true;
                // Setting both flags stops the countdown at its next tick and keeps its onFinish
                // from also opening MainActivity7 after this screen has moved on.
                isCanceled = true;

                // tts anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String preEx = ejercicio0Name;
                    ttsManager.initQueue(preEx);
                }
                // Goes back to MainActivity6 and finishes only this activity.
                Intent intentActiv = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intentActiv);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView saltar = findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                // tts siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(nextEx);
                }
                // Skips the rest of the pause and opens MainActivity7 without the whistle.
                Intent a = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, while the countdown stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back shows the close dialog and pauses instead of leaving; only the dialog's exit button
        // ends the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; as an inner class it reads and
     * writes Pause_7's fields directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, it can also be dismissed without its buttons,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; isPaused stays true,
            // so the countdown resumes only through the activity's own continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes sure no pending timer callback moves on to MainActivity7
                    // once Clase6Nivel1Entreno1 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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
     * Loads the bottom banner with the test-device request; the listener callbacks are empty.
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

    public void onResume() {
        super.onResume();
        // The null check covers a layout where the banner view is not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown so its callbacks cannot start another activity after this
        // one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
