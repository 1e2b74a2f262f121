/*
 * Runs a 40-second countdown screen that precedes the exercise named by R.string.z55, updating a
 * number and a progress bar. When the countdown ends it plays a whistle and speaks that name,
 * depending on preferences, then opens MainActivity15 and clears the task. The flags isPaused and
 * isCanceled are shared by every button, the back key and both timer instances: setting either
 * makes the running timer cancel itself on its next tick and makes onFinish do nothing. Each
 * unpaused tick stores the remaining milliseconds in timeRemaining, and resume builds a fresh
 * timer from that value. The arrows leave early for MainActivity9 or MainActivity15, and a confirm
 * dialog can return to the workout screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Animation of the upcoming exercise. Every control that pauses the countdown also stops it,
     * and resume restarts it.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, where the keys "pito" and "voz" switch the whistle and the spoken
     * phrases. Both count as on when never set.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * When true, tick updates stop and onFinish is blocked. Pause, info, detail, share, close,
     * back and both arrows set it, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left through an arrow or the exit button, so a timer still
     * pending cannot also open MainActivity15. Resume clears it together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick, the only length the resume button gives its
     * replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds, also the base of the progress divisor, duration * 10.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name, description, GIF asset and video of the exercise that follows this countdown. They go
     * to the detail screen and are spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the exercise before this one, spoken when the left arrow goes back to MainActivity9.
     */
    String ejercicio0Name;

    /**
     * Only ejer11 to ejer15 are stored in these fields, to be hidden below, which leaves ten
     * markers, the number of exercises in DialogInfoClases4Nivel1Entreno7.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A locked orientation keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused halts the countdown at its next tick. Closing the info dialog
                // does not resume it, so the user has to press the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(Pause_15.this);
            }
        });

        // The strings are read once here. The next exercise's name is reused by the title,
        // onFinish and the right arrow.
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with colorRojo, setting marker
        // ten apart from the others.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo)
                , PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // The anonymous listener below reads these final copies and sends them as the extras
        // "titulo", "desc", "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is opened while paused. When the user returns, onStart
                // restarts the GIF but not the timer, which waits for the resume button.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The ad is requested before the countdown starts, and the banner then follows onResume,
        // onPause and onDestroy below.
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40 seconds, the same value the info dialog shows as each
        // exercise's duration.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar draws its shrinking value from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // A single TTSManager, initialised here, speaks every phrase on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture;
        // 40 seconds become 40000 ms, and 100 ms is passed as the tick interval.
        millisInFuture = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // coprobar si está pausado
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 12345 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so progress is a percentage: 40000 ms
                    // gives 100, 20000 gives 50 and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the timer cancels itself on the next tick instead of
                    // being stopped by the button, so the display freezes at the last unpaused
                    // values.
                    cancel();
                }
            }

            public void onFinish() {
                // The guard keeps a timer that ends while paused, or after an arrow or the exit
                // button was used, from opening the next exercise anyway.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) switches screens without animation.
                // finishAffinity then closes this activity together with the ones below it in the
                // task, whereas the arrows only call finish.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown and the countdown paused together, so no time runs out while
                // the user decides.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String app = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, app);
                // The share chooser covers the screen, so the countdown is paused first and waits
                // for resume afterwards.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored unless the countdown is paused, so repeated taps cannot start
                // extra timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

                gifImageView.startAnimation();

                // reset
                isPaused = false;
                isCanceled = false;

                // pick up where we left off
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so it does not keep
                    // running alongside the new one.
                    countDownTimer.cancel();
                }
                // The replacement repeats the original tick and finish logic with timeRemaining as
                // its length, so a change to one copy must also be made to the other. For example,
                // pausing at 23456 ms starts the new timer at 23456 ms, with progress 58.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // coprobar si está pausado
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = ejercicioName;
                            ttsManager.initQueue(frase);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer notices it on its next tick and
                // cancels itself, and timeRemaining keeps the last stored value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pause the timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicio0Name;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // pause the timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = ejercicioName;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate and after returning from the detail or share
        // screen, so the GIF restarts even while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped whenever the screen stops being visible, and onStart brings it
        // back.
        gifImageView.stopAnimation();
    }

    // Sobreescribir el botón back
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks for confirmation through
        // DialogCerrarRutina.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog para confirmar el cierre de la rutina
    private class DialogCerrarRutina {
        /**
         * As an inner class, its buttons can set the activity's isCanceled and call finish and
         * startActivity directly.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before leaving, so a timer that has not yet seen a flag
                    // cannot open MainActivity15 afterwards.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen. The dialog is dismissed before this
                    // activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));
                }
            });
            // Continuing only closes the dialog. The countdown stays paused until the resume
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ANUNCIOS
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad do not change anything on this
        // screen.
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
        // The banner is resumed and paused in step with the activity.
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
        // Cancelling here stops a timer still counting when the activity is destroyed, so its
        // ticks no longer reach this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
