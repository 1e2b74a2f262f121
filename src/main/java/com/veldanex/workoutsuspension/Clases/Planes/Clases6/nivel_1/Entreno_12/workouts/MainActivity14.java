/*
 * Runs one timed exercise of a routine: it shows the title and looping GIF of this exercise,
 * counts 35 seconds down on a rotated circular bar and a seconds label, and at zero plays an
 * optional whistle, speaks the next exercise's name and replaces itself with Pause_15. Buttons and
 * the countdown share the isPaused and isCanceled flags. Buttons only set the flags, and the
 * running timer reads them on its next tick, cancels itself and keeps the last time left in
 * timeRemaining. Resume starts a fresh timer from that value, while the arrows and the exit dialog
 * set both flags before leaving.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.Clase6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.DialogInfoClases6Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of exercise, set once in onCreate. Multiplied by 10, it is the divisor that maps the
     * remaining milliseconds to a 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that interrupts or leaves the exercise and lowered only by resume.
     * While it is true, ticks cancel their timer and finish is ignored.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is leaving. Checked with isPaused, it keeps a timer still running from
     * opening a pause screen after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest unpaused tick, or 0 before the first one. Resume builds its
     * timer from this value.
     */
    private long timeRemaining = 0;

    // Slide to DetailActivityClases
    String ejercicioName;
    /**
     * desc, gif and video go to DetailActivityClases with the name. ejercicioNext is only spoken,
     * after the "pausa" label, by the right arrow and at finish.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * The first countdown is started at the very end, after progressBar, textView and ttsManager
     * exist, since its callbacks use them. Listeners that use ttsManager are set up before its
     * assignment, which works because no click can run until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Fija orientación
        setContentView(R.layout.activity_clase_ejercicio);

        // Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise. The timer stops at its next tick and stays
                // stopped until resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno12(MainActivity14.this);
            }
        });

        //Atributos Detail Activity
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Read fully into bytes for the GIF view and also sent to the detail screen as "gif".
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z75);

        //Titulo de la rutina
        ImageView myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_06);
        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // A failed read is swallowed. The GIF stays blank, but the countdown and buttons carry on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Slide to DetailActivityClases - Inicio...
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Elementos Interactivos
        ImageView myImageView14 = findViewById(R.id.ejer14);
        myImageView14.setImageResource(R.drawable.ic_tool_8);


        // Slide to DetailActivityClases
        final LinearLayout infobutton = findViewById(R.id.info);
        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen pauses the countdown, and it does not restart on return;
                // resume is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Contador en segundos
        duration = Integer.parseInt("35");

        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses can't stack timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: with 8760 ms saved, the new timer starts at 8760 ms, the label shows 8
                // and progress is 8760 / 350 = 25. A pause before any unpaused tick leaves
                // remaining at 0.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer might not have ticked since the pause, so it is cancelled
                    // here to keep only one timer running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms maps to 100, 7000
                            // to 20, and anything under 350 to 0, since integer division
                            // truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick keeps timeRemaining at the last
                            // unpaused value for resume to use.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish after a pause or after leaving the screen is dropped, so only
                        // an uninterrupted run moves on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiterlabel = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiterlabel);
                }
            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. The flag takes effect at the next tick on the
                // 100 ms interval.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pauselabel = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pauselabel);
                }
                isPaused = true;
            }
        });

        // Atras: Pause_14
        final ImageView buttonImgLeft = findViewById(R.id.left);
        buttonImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are set first so nothing from the timer fires afterwards. The voice
                // cue uses this exercise's own name, and Pause_14 then replaces this screen
                // without animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String label = getResources().getString(R.string.pausa);
                    String finalSound = label + ejercicioName;
                    ttsManager.initQueue(finalSound);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente: Pause_15
        final ImageView buttonImgRight = findViewById(R.id.right);
        buttonImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as the left arrow: stop the timer through the flags, then move on
                // to Pause_15 with the next exercise announced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String label = getResources().getString(R.string.pausa);
                    String finalSound = label + ejercicioNext;
                    ttsManager.initQueue(finalSound);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar actividad
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing it without exiting leaves isPaused
                // set, so the countdown needs resume.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser covers the screen, and the countdown stays
                // stopped on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Contador Circular
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, and the countdown lowers its progress toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners that use it, which is still before any of them can fire.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 20999 ms shows 20.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible and does not consult isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being paused or canceled. It always moves forward
     * to Pause_15, the same target as the right arrow, after the optional whistle ("pito") and
     * spoken cue ("voz"), both on by default.
     */
    private void onCountdownFinish() {
        // Set to 0 explicitly, because the last tick may leave a small value (700 ms gives 2).
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String label = getResources().getString(R.string.pausa);
            String finalSound = label + ejercicioNext;
            ttsManager.initQueue(finalSound);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after starting Pause_15 keeps this exercise off the back stack.
        finish();
    }

    //Anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * One request is built and loaded, and the attached listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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
        // Keeps the banner's state in step with the activity lifecycle; the null checks skip the
        // calls when it is unset.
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

    @Override
    public void onDestroy() {
        // Cancels the timer held in countDownTimer so no tick or finish runs after destruction.
        // Any timer it replaced was cancelled by resume first.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Botón Cerrar
    private class DialogCerrarRutina {
        /**
         * The dialog appears as soon as the object is built, and no reference is kept. Only the
         * exit button leaves; it ends the task and opens Clase6Nivel1Entreno12.
         */
        private DialogCerrarRutina(final Context context)  {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses it, leaving the exercise paused like the close icon and
            // continue.
            dialog.setCancelable(true);
            // A transparent background shows only the dialog layout's own drawing.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so it cannot finish and open Pause_15 while the
                    // task is being cleared. finishAffinity closes the whole stack before the
                    // routine overview opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));
                }
            });

            // Continue only dismisses; the timer restarts only through the resume button.
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
