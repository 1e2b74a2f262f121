/*
 * Runs a 40-second rest countdown before an exercise, showing that exercise's name, its animated
 * gif from assets and a reversed progress bar, then opens MainActivity7 with an optional whistle
 * and spoken exercise name. The fields isPaused, isCanceled and timeRemaining link the timer to
 * the buttons: pause, info, share, close and back set isPaused, and the running timer then cancels
 * itself on its next tick. Continue builds a fresh timer from timeRemaining. The left and right
 * arrows set both flags and jump straight to MainActivity6 or MainActivity7. The close dialog can
 * instead end the routine and return to Clase12Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single rest screen; all of its behaviour is wired up in onCreate, and the lifecycle methods only
 * manage the gif, the banner and the timer.
 */
public class Pause_7 extends AppCompatActivity {
    private CountDownTimer countDownTimer;

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar     progressBar;
    private TextView        textView;
    private GifImageView gifImageView;

    private int             duration;
    /**
     * Set by every control that interrupts the rest; the timer checks it on each tick, and only
     * the continue button clears it.
     */
    private boolean         isPaused = false;
    /**
     * Marks that the screen is being left, so a timer that is still running neither updates the
     * views nor navigates.
     */
    private boolean         isCanceled = false;
    /**
     * Last countdown value in milliseconds, written on each active tick; continue restarts from
     * it, and it stays 0 until the first tick.
     */
    private long            timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // The name of the previous exercise, spoken only when the left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.z51);
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Creamos imageView desde el xml
        gifImageView = findViewById(R.id.gifImageView);

        //Leemos gif de assets
        try {
            // The whole gif is read into memory because GifImageView takes a byte array; on
            // IOException the view stays empty and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        ImageView ejercicio = (ImageView)findViewById(R.id.ejer7);
        ejercicio.setImageResource (R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView portada = (ImageView)findViewById(R.id.image);
        portada.setImageResource (R.drawable.clases_12);

        // Final locals so the info listener can capture the values it puts into the detail intent.
        final String titleValue = ejercicioName;
        final String descValue = ejercicioDesc;
        final String gifValue = ejercicioGif;
        final String videoValue = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Opening the detail screen pauses the countdown, and it stays paused when
                        // the user returns until continue is pressed.
                        isPaused = true;
                        Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titleValue);
                        intent.putExtra("desc", descValue);
                        intent.putExtra("gif", gifValue);
                        intent.putExtra("video", videoValue);
                        startActivity(intent);
                    }

                });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textTimer = (TextView) findViewById(R.id.textPausa);
        textTimer.setText(R.string.preparate);

        // The preferences "pito" (whistle) and "voz" (voice) are read on each use and default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the timer length and the progress scale are both derived from
        // it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the mirrored direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before any initQueue call made by the buttons or the timer.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // 40 * 1000 = 40000 ms.
        long millisInFuture = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Pauses the countdown while the info dialog is shown.
                        isPaused = true;
                        DialogInfoClases12NoEquip myinfoDialog = new DialogInfoClases12NoEquip(Pause_7.this);

                    }

                });
        // Ticks every 100 ms; this first timer is replaced by a new instance each time continue is
        // pressed.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // When paused or canceled, the tick stops this timer instead of updating, which
                // freezes the display and timeRemaining at the last active tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto 0–100: 40000 / (40 * 10) = 100 at the start,
                    // 20000 / 400 = 50 halfway.
                    int degrees = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(degrees);
                    // Kept so continue can resume from this point.
                    timeRemaining = millisUntilFinished;
                }else
                    this.cancel();
            }

            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise open the next exercise anyway.
                if (isPaused || isCanceled) return;

                // Whistle first, then the spoken exercise name.
                final boolean pititoPause = sharedPref.getBoolean("pito", true);
                if(pititoPause){
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean audioAktiv = sharedPref.getBoolean("voz", true); // true
                if(audioAktiv) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                // No transition animation, so the next screen appears in place.
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so finished screens do
                // not pile up behind the workout.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built and shown inside its constructor; the countdown
                        // pauses while it is open.
                        DialogCerrarRutina closeDialog = new DialogCerrarRutina(Pause_7.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }

                });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Sharing pauses the countdown, and it does not resume on return until
                        // continue is pressed.
                        isPaused = true;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }

                });

        final ImageView buttonConti = findViewById(R.id.continuar);
        buttonConti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the countdown, so there is always a
                // timeRemaining to resume from.
                if (!isPaused) return;
                // Announces the restart with sn_weiter when voice is enabled.
                boolean audioAktiv = sharedPref.getBoolean("voz", true); // true
                if(audioAktiv) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks and finish are active.
                isCanceled = false;

                long resumeMillis = timeRemaining; // Pause intervall = Zeit nach Abbruch
                // Stops the old timer if it has not already cancelled itself on a paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(resumeMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Same rules as the first timer: a paused or canceled tick stops this
                        // instance.
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Uses the same 40-second scale, so resuming at 23456 ms shows "23"
                            // and progress 23456 / 400 = 58.
                            int degrees = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(degrees);
                            timeRemaining = millisUntilFinished;
                        }else
                            this.cancel();
                    }

                    // Same finishing sequence as the first timer: whistle, spoken name, then
                    // MainActivity7.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        boolean audioAktiv = sharedPref.getBoolean("voz", true); // true
                        if(audioAktiv) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not stop the timer directly; the next tick sees isPaused and cancels it,
                // and timeRemaining keeps the value from the last active tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean audioAktiv = sharedPref.getBoolean("voz", true); // true
                if(audioAktiv) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and turns its finish into a
                // no-op.
                isPaused = true;
                isCanceled = true;
                boolean audioAktiv = sharedPref.getBoolean("voz", true);
                if(audioAktiv) {
                    // Speaks the previous exercise's name, because this arrow goes back.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a normal finish, only this activity is closed here.
                finish();
            }

        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and starts the exercise at once.
                isPaused = true;
                isCanceled = true;
                boolean audioAktiv = sharedPref.getBoolean("voz", true); // true
                if(audioAktiv) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Detenemos el gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; super is not called, and the close dialog is shown while
        // the countdown pauses.
        DialogCerrarRutina mycloseRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The test device is added to the request before it is built; the listener below has empty
        // callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is forwarded the activity's resume and pause, so ad refresh follows the
        // visible state.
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
        // Cancels the timer so that no callback can update views or start MainActivity7 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Wraps a one-shot confirmation dialog; creating an instance shows it, and the instance itself
     * is not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context mycontext)
        {
            final Dialog dialog = new Dialog(mycontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, and the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window lets the layout's own shape show without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses the dialog; the countdown resumes only through the on-screen
                    // continue button.
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set before finishing so a timer that is still pending cannot move on to the
                    // next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the class overview; this pause screen has already been finished
                    // and does not stay in the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same as the close icon: dismisses and leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
