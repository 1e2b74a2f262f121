/*
 * Runs a timed rest screen before one exercise of a workout plan. It shows the next exercise's
 * title and looping gif, counts down 55 seconds with a number readout and a progress bar, then
 * opens MainActivity15 and closes the activities below it. The countdown callbacks and the click
 * handlers share three fields. isPaused and isCanceled make the running timer cancel itself on its
 * next tick, and timeRemaining keeps the last ticked value so that resume can build a fresh timer
 * from it. The whistle and the spoken cues depend on the "pito" and "voz" preferences, and both
 * default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // Atras
    String ejercicio0Name;

    // Para que continue por donde se quedo y no se reinicie
    private boolean isPaused = false;
    /**
     * Replaced by a new instance on each resume, and onDestroy cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen, so that neither callback of a still-pending timer acts
     * afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Written only while both flags are false, so it freezes at the last tick before a pause and
     * seeds the timer that resume creates.
     */
    private long timeRemaining = 0;

    // Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Contenido
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Sets up the content, the ads, the voice and the first timer, then wires every button to the
     * shared pause flags.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the gif and pauses before showing the info dialog; the countdown stays
                // stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(Pause_15.this);
            }
        });

        // Siguiente/ Atras Actividad
        ejercicio0Name = getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and hands the bytes to the view; if the asset
        // cannot be read, the exception is swallowed and the view shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Icon ejercicio
        ImageView iconoEjercicio = findViewById(R.id.ejer15);
        iconoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //imagenFondo
        ImageView imagenFondo = findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_04);

        // INFO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent it = new Intent(Pause_15.this, DetailActivityClases.class);
                it.putExtra("titulo", titu);
                it.putExtra("desc", des);
                it.putExtra("gif", g);
                it.putExtra("video", v);
                startActivity(it);
            }
        });

        // Lanza ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Pause title
        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Time
        String exercise = "55";
        // Parses the literal to 55 seconds.
        duration = Integer.parseInt(exercise);

        // Progress
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite side, so the falling progress
        // value shrinks from that end.
        progressBar.setRotation(180);
        // Time text
        textView = findViewById(R.id.timer);

        // Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Count down timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself here, and timeRemaining keeps
                // the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Duration divided by 100 (quantity of progressBar)
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is ms / (duration * 10) = ms / 550, so 55000 ms gives
                    // 100, 27500 gives 50 and anything under 550 gives 0. The readout above uses
                    // integer division, so 54999 ms shows 54.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard keeps a timer stopped by pause or navigation from launching the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Play sound when time ends
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise name as the screen switches.
                    ttsManager.initQueue(ejercicioName);
                }

                // ProgressBar reset
                progressBar.setProgress(0);

                // New Activity Intent
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                // After MainActivity15 starts, finishAffinity removes this activity and those
                // below it in the task, so going back from the next exercise does not land here.
                startActivity(i);

                // To avoid glitches
                overridePendingTransition(0, 0);
                // Finish previous activity
                finishAffinity();
            }
        }.start();

        // Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it directly. The flag set afterwards halts the
                // timer at its next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String enlace = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, enlace);
                sendIntent.setType("text/plain");
                // Opens a system chooser listing apps that accept plain text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resume
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless the screen is paused, which stops a second timer from
                // starting on top of one that is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old instance before the reference is replaced; it has normally
                // cancelled itself already on its first tick after the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so a pause at 30500 ms resumes from
                // 30500 ms. The progress formula still divides by the full duration, so the bar
                // continues at 30500 / 550 = 55 rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Runs the same finishing steps as the first timer, guarded by the same flags.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        // ProgressBar reset
                        progressBar.setProgress(0);
                        // New Activity Intent
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        // To avoid glitches
                        overridePendingTransition(0, 0);
                        // Finish previous activity
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseTTS);
                }
            }
        });
        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer neither keeps ticking nor starts MainActivity15
                // after the user has moved back to MainActivity14.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent i = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() removes only this activity, unlike the finishAffinity call that the
                // timer uses.
                finish();
            }
        });
        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity15, announcing
                // its exercise name as the timer would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }// onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the quit dialog instead of leaving; after the dialog closes, the countdown
        // stays paused until resume is pressed.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent window from its constructor;
     * callers keep no reference to it. The close and continue buttons only dismiss it and leave
     * isPaused set.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) { //  you pass the activity here
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set so that any pending timer callback does nothing; this
                    // screen then finishes and Clase4Nivel2Entreno5 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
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

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on screen.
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
        // Forwards the activity's resume to the banner's own resume, matching the pause forwarded
        // in onPause.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no tick or finish callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
