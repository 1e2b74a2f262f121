/*
 * Shows a 60-second "get ready" countdown with the next exercise's name and looping GIF, then
 * opens MainActivity3 when time runs out. onCreate wires all the controls and starts a
 * CountDownTimer whose callbacks share the isPaused, isCanceled and timeRemaining fields with the
 * click handlers. Pause-style actions set isPaused, and the running timer's next onTick then
 * cancels it. The continue button builds a fresh timer from timeRemaining. Navigation actions set
 * isCanceled so any leftover timer's onFinish returns early. Whistle and spoken cues depend on the
 * "pito" and "voz" preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back to MainActivity2. ejercicioName is the upcoming
     * exercise: it is the screen title, and it is spoken when moving forward or when the countdown
     * ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Set by the info, pause, share, close and back actions and cleared only by the continue
     * button; while true, timer ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it also scales the progress formula in both timers.
     */
    private int duration;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);

        // Freezes the GIF and marks the countdown paused before building the info dialog, so the
        // countdown holds while the dialog is used.
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases2Nivel1 dialogInfo = new DialogInfoClases2Nivel1(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);

        // Asset file name, read into the GifImageView below and passed to the detail screen as the
        // "gif" extra; ejercicioVideo travels as the "video" extra.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //--------------------------------------------------------------------------------------//

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Any IOException while reading the asset is swallowed, which leaves the GIF view without
        // an image rather than stopping the activity.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //--------------------------------------------------------------------------------------//

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's shape with the red colour resource and keeps its transparency.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icono = (ImageView) findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_b_02);

        // Copied into locals so the anonymous click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the countdown; the user resumes it with the
                // continue button after returning.
                Intent intent0 = new Intent(Pause_3.this, DetailActivityClases.class);
                intent0.putExtra("titulo", titulo);
                intent0.putExtra("desc", desc);
                intent0.putExtra("gif", gif);
                intent0.putExtra("video", video);
                startActivity(intent0);
            }
        });

        // This shared layout has slots for more exercise indicators; this screen hides these five.
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        //--------------------------------------------------------------------------------------//

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 60 seconds, so total below is 60 * 1000 = 60000 ms.
        String durationString = "60";

        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long total = (duration * 1000);
        // Ticks are requested every 100 ms, so the label and bar update several times per
        // displayed second.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the value, so 59999 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Remaining milliseconds divided by duration*10 gives the remaining share on a
                    // 0–100 scale: with duration 60 the divisor is 600, so 60000 ms gives 100 and
                    // 30000 ms gives 50.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel is not applied when the button is pressed. The next tick
                    // that sees the flag stops the timer instead, leaving timeRemaining at the
                    // last accepted value.
                    this.cancel ();
                }
            }


            public void onFinish() {
                // Stops a paused or abandoned timer from playing cues or opening the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so MainActivity3 is left at the root of the task.
                finishAffinity();

            }
        }.start();

        //--------------------------------------------------------------------------------------//

        ImageView buttonexit = findViewById(R.id.buttonClose);
        buttonexit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Pause_3.DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the countdown, which prevents starting a second
                // timer while one is already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled and replaced, because the countdown resumes by
                // building a new timer from the saved remaining time rather than by restarting the
                // old one.
                long count = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(count, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress is still measured against the full duration, so resuming at
                            // 25000 ms shows 25000 / 600 = 41.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {this.cancel ();}
                    }

                    // Mirrors the first timer's onFinish, so a resumed countdown ends with the
                    // same whistle, announcement and navigation.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();}
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer stops itself on its next tick, and
                // the continue button resumes from the saved time.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //--------------------------------------------------------------------------------------//

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer neither keeps ticking nor navigates
                // after this screen has opened MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: it announces the upcoming exercise and opens
                // MainActivity3 at once, using finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                Pause_3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //--------------------------------------------------------------------------------------//

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, cancellable confirmation dialog. Only the exit button
         * leaves the routine; the close icon and the continue button just dismiss it, and the
         * countdown stays paused until the continue button on the main screen is used.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before finishing, so any timer callback that
                    // still runs cannot open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //--------------------------------------------------------------------------------------//

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whether or not the countdown is
        // paused; the timer state is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving at once, and pauses the countdown
        // while it is on screen.
        Pause_3.DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }//Control del botón atrás

    //--------------------------------------------------------------------------------------//

    private void setUpBottomBanner(){

        // Registers DEVICE_ID as a test device on the ad request, then loads it into the banner;
        // the listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });

    }
    /**
     * Banner resume, pause and destroy follow the activity's lifecycle; each is guarded by a null
     * check on the banner field.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps timer callbacks from updating views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
