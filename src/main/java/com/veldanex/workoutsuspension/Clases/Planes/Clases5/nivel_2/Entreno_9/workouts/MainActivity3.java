/*
 * Runs one timed exercise screen: it shows the exercise's title and gif, then counts down 40
 * seconds with a seconds label and a progress bar. The click handlers and the countdown callbacks
 * share the isPaused, isCanceled and timeRemaining fields. Pause, info, share, close and back set
 * isPaused, so the running timer cancels itself on its next tick, and continue starts a new timer
 * from timeRemaining. When the countdown runs out, or the right arrow is pressed, the screen moves
 * to Pause_4 and finishes; the left arrow moves to Pause_3 instead. Voice cues and the whistle
 * depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity  {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the "pausa" text both when the right arrow is
     * pressed and when the countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticks but keeps timeRemaining so continue can resume; isCanceled marks a
     * timer that must never resume or finish because the screen is being left.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran while not paused; continue restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; the progress formula divides by duration * 10 so that the
     * full time maps to 100.
     */
    private int duration;

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without touching the timer directly; the timer sees isPaused on its next
                // tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Hides the five secondary icons ejer11 to ejer15 that the shared layout provides.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the countdown still starts
        // without a gif.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies so the anonymous click listener below can capture the values as they
        // are at this point.
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the exercise's title, description, gif asset name and video id to
                // DetailActivityClases under the keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String valorTiempo = "40";
        // Parses "40" into 40 seconds; the first timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(valorTiempo);

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused. It then clears both flags,
                // so the new timer's ticks and onFinish take effect.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before it is replaced, so only one timer updates
                // the label and progress bar.
                if (timer != null) {
                    timer.cancel();
                }
                // Iniciar el temporizador
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Long division of the remaining ms by duration * 10. For 40 s the
                            // divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on every tick, so a pause keeps the remaining time to within
                            // one 100 ms tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer calls cancel() on itself here, and
                            // continue starts a fresh timer rather than reusing this one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or cancelled does not move to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        //progress al completar
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Leer voz al pulsar continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String srtMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(srtMsg);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Leer voz al pulsar pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String srtMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(srtMsg);
                }
                // Only the flag and the gif change here; the countdown stops at its next tick and
                // waits for continue.
                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cannot reach
                // onCountdownFinish and start a second screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the "pausa" text followed by the current exercise's name, since this
                    // arrow goes to Pause_3.
                    ttsManager.initQueue(pausaText + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) switches screens with no animation, and finish
                // removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left arrow, but it speaks the next exercise's name and opens
                // Pause_4, the same screen the finished countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausaText + next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; none of the dialog's buttons resumes
                // it, so the user must press continue.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent launchBrowser = new Intent(Intent.ACTION_SEND);
                launchBrowser.setType("text/plain");
                launchBrowser.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(launchBrowser, "Share with"));
            }
        });

        // The views are assigned before timer.start() because every tick writes to progressBar and
        // textView.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that it fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set, which works because they read ttsManager only when
        // clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        timer = new CountDownTimer(duration * 1000, 100) {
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
                //progress al completar
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen becomes visible again, for example after the detail
        // screen. isPaused stays true, so the countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the gif; the countdown keeps running or stays paused according to the flags.
        gifImageView.stopAnimation();
    }


    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    /**
     * Building an instance shows the dialog at once; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog cerrarRut = new Dialog(context);
            cerrarRut.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it. As with the X and continue buttons, the
            // screen stays paused afterwards.
            cerrarRut.setCancelable(true);
            cerrarRut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            cerrarRut.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarRutina = (ImageView) cerrarRut.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) cerrarRut.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) cerrarRut.findViewById(R.id.buttonContinuar);

            btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRut.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the timer cancel itself on its next tick and keeps onFinish
                    // from moving on. finishAffinity then closes this activity and those below it
                    // with the same affinity before the class screen is started.
                    isCanceled = true;
                    cerrarRut.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRut.dismiss();
                }
            });

            cerrarRut.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses like the close button.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish while neither flag is set; it plays the cues and then moves to
     * Pause_4 as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private void setUpBottomBanner() {
        final AdRequest adRequest;
        // DEVICE_ID is passed to addTestDevice on the banner request.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Reanudar el banner
        if (mBottomBanner != null) {
            // Resumes the banner here, and the banner is paused in onPause, so both follow the
            // activity's visible lifecycle.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausar el banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish callback runs after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }

        // Destruir el banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
