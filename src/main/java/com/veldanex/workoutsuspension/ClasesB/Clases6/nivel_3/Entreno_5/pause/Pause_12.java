/*
 * Shows a 55-second rest countdown before the trx_10 exercise, with its animated GIF, title, a
 * progress bar and an ad banner, then opens MainActivity12. A CountDownTimer ticking every 100 ms
 * is controlled by two flags. isPaused is set by pause, info, share, close and back, and makes the
 * timer cancel itself on its next tick. isCanceled marks that the screen is being left. Continuar
 * resumes by building a new timer from timeRemaining, the value saved on the last tick. Left,
 * right and the close dialog leave the screen, with speech through TTSManager when the "voz"
 * preference allows.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Given to the ad request builder as the test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set in onCreate. ejercicioName is the title and is spoken when moving forward, and
     * ejercicio0Name is spoken when the left button leads to MainActivity11.
     */
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioGif, ejercicioDesc;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    //set when the timer is paused, so we get the remaining time from onTick()
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    //set when leaving the screen so that running timers cancel themselves in onTick()
    private boolean isCanceled = false;
    //timeRemaining will hold the remaining time until the timer is cancelled
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. It is also the scale for the progress bar: millis / (duration *
     * 10) maps the full length onto 0 to 100.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the countdown cancels itself on its next tick. It
        // remains stopped after the info dialog until continuar is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_12.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.trx_09);
        ejercicioName = this.getResources().getString(R.string.trx_10);
        // The description reuses the title's string resource, so DetailActivityClases gets the
        // same text for "titulo" and "desc".
        ejercicioDesc = this.getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF asset fully into a byte array. If opening or reading fails, setBytes and
        // startAnimation are skipped and the exception is ignored, although onStart still calls
        // startAnimation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView num = findViewById(R.id.ejer12);
        num.setImageResource(R.drawable.ic_ejercicios);
        // Colours the ejer12 indicator with colorRojo using SRC_IN, which keeps the icon's shape.
        num.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Sends title, description, GIF file name and video id to DetailActivityClases. The pause
        // flag is set first so the countdown halts while that screen is open.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);

                startActivity(i);
            }
        });

        // Setup banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be found on the line above before this call, since the ad is loaded
        // into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "55";
        // Parsing the fixed string "55" gives a 55-second countdown.
        duration = Integer.parseInt(key);
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as progress drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised ahead of the timer, because onFinish and the navigation buttons queue speech
        // on it.
        ttsManager.init(this);

        // Total is 55 * 1000 = 55000 ms, with ticks every 100 ms.
        final long total = duration * 1000;
        final long interval = 100;
        countDownTimer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, so 54900 ms shows "54". Progress is millis / 550, so
                // 55000 gives 100 and 27500 gives 50. timeRemaining is updated only on running
                // ticks, so after a pause it keeps the last displayed value.
                if (!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled flag is acted on here. The timer cancels itself within
                    // about one 100 ms interval, without saving that tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Once paused or cancelled, reaching zero has no effect, so no whistle, speech or
                // navigation can follow.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" both default to true, so without saved preferences both the
                // whistle and the spoken name play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Empties the bar before switching to MainActivity12.
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one as well, so
                // back from MainActivity12 does not return to the workout screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses. None of the dialog's dismiss paths resume, so
        // continuar is required afterwards.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Pauses, then shares the app's store link as plain text through the system chooser.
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
            public void onClick(View v) {
                if (!isPaused) return;
                // Announces the sn_weiter string before the countdown restarts.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last saved remaining time instead of
                // restarting the old one, which is cancelled below.
                final long tiempo = timeRemaining;
                // Example: paused at 30000 ms, the new timer lasts 30000 ms and its first ticks
                // show about 30000 / 550 = 54 on the bar, because duration still sets the scale.
                final long interval = 100;
                if (countDownTimer != null) {
                    // Stops the old timer before replacing it, so countDownTimer always refers to
                    // the one onDestroy must cancel.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(tiempo, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same guard and same next screen as the first timer, so a resumed
                        // countdown finishes like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Sets only the flag, stops the GIF and speaks sn_pause. The timer ends itself on the next
        // tick and leaves timeRemaining for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                   String text = getResources().getString(R.string.sn_pause);
                   ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled makes the running timer cancel itself on its next tick, so it
                // cannot fire onFinish and open MainActivity12 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish, not finishAffinity, so only this screen is closed before MainActivity11
                // appears.
                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves on to MainActivity12 at once, the same target the countdown would reach on
                // its own.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Starts the GIF whenever the screen becomes visible, including while the countdown is paused.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Skips super, so back does not close the screen. It opens the close dialog and pauses the
     * countdown instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work: it inflates, wires and shows the dialog, and the instance
     * is discarded by its callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background removes the default dialog frame so the layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaves the routine by setting isCanceled, finishing this screen and starting
                    // Clase6Nivel3Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests one ad for the bottom banner. The listener's two callbacks have empty bodies, so ad
     * events cause no action here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    /**
     * Banner resume and pause follow the activity lifecycle, guarded against a null banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, whether the original or one made by continuar, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
