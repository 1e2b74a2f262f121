/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF. When the countdown ends it may whistle and speak the exercise name, depending on
 * settings, then opens MainActivity11. The flags isPaused and isCanceled and the field
 * timeRemaining are shared between the timer callbacks and the button handlers. Pausing only sets
 * a flag, and the running timer cancels itself on its next tick. Continue starts a fresh timer
 * from the last recorded remaining time. The side arrows skip to the previous or next screen and
 * also stop the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity is locked to portrait. All its state lives in this instance, so the timer callbacks
 * and click handlers read the same flags.
 */
public class Pause_11 extends AppCompatActivity {


    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in whole seconds. It is used both for the timer length and as the divisor
     * that scales the progress bar.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when stepping back to the previous screen, and ejercicioName is
     * used for the title, the details screen and the announcement at the end of the countdown.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Set by every control that leaves or interrupts the screen. Once true, the next tick cancels
     * the timer, and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away, so the running timer stops and cannot start the next
     * screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;

    // ---------------------------- anunci ----------------------------
    private AdView mBottomBanner;

    /**
     * Passed to AdRequest.Builder.addTestDevice so the named device gets test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // blocker rotation screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z66);
        ejercicioName = getResources().getString(R.string.z67);
        ejercicioDesc = getResources().getString(R.string.Desc_z67);
        ejercicioGif = "z67.gif";
        ejercicioVideo = "mW9Pqq1JOgg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

// Obtener a nuestro GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If reading
        // fails, the GIF stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Falla al cargar el GIF
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // These final copies let the anonymous click listener below pass the values as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the details screen stops the countdown from finishing and
                // moving on while that screen is in front.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();

        //CountDownTimer
        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed value of 40 goes through parseInt, so duration is 40 and the countdown lasts
        // 40,000 ms.
        String time = "40";
        duration = Integer.parseInt(time);

        // barr de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotamos la barra de progreso
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened, so 40 gives 40,000 ms.
        final long millisInFuture = duration * 1000;
        // Ticks come every 100 ms, so a pause takes effect within about a tenth of a second.
        long countDownInterval = 100;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12NoEquip(Pause_11.this);
            }
        });

        // Whistle
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            // The text shows whole seconds left, rounded down. For example, 25,400 ms shows as 25.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Milliseconds divided by duration*10 runs from 100 down to 0. With duration
                    // 40, 40,000/400 = 100 and 25,400/400 = 63.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer does not stop itself when the flags change. It cancels on the
                    // first tick after a pause or navigation, and timeRemaining keeps the value
                    // from the tick before.
                    cancel();
                }
            }
            public void onFinish() {
                // This guard stops a timer that was stopped by pause or navigation from still
                // moving on to the next exercise.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" settings default to true when they were never saved, so the
                // whistle and the voice are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                Pause_11.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Back from MainActivity11 does not return here.
                Pause_11.this.finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the same confirm dialog as Back, and pauses the countdown
                // while the dialog is shown.
                new DialogCerrarRutina(Pause_11.this);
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
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the sharing app, and the countdown stays paused
                // until Continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after a pause. If the pause came before any tick ran,
                // timeRemaining is still 0, and the new timer starts with no time left.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled so that only the new one reports ticks and
                // reaches onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // The same scale as the first timer, so the bar picks up where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The resumed timer has the same end step as the first one, so it also
                        // goes to MainActivity11 and closes the task below it.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        Pause_11.this.overridePendingTransition(0, 0);
                        Pause_11.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause is only a flag, so the running timer stops on its next tick. The voice
                // cue is spoken only when "voz" is enabled.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels and its onFinish cannot also
                // start MainActivity11.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // The previous screen is opened with no transition animation. Only this activity
                // is finished, unlike the finishAffinity call when the countdown ends.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                Pause_11.this.overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead opens the same screen the countdown would open, announces the
                // same exercise name and stops the timer first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                Pause_11.this.overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });
    }
    /**
     * The GIF is restarted whenever the activity becomes visible, for example on return from the
     * details screen. The countdown stays paused until Continue is pressed.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    /**
     * The animation is stopped while the screen is hidden.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back is replaced by the confirm dialog, and the countdown is paused.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * An inner class so its buttons can set isCanceled and finish the outer activity. The
     * constructor builds and shows the dialog, so creating an instance is all a caller needs to
     * do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog with the X, with Continue or by cancelling it leaves isPaused
            // true, so the user still has to press the Continue control to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before finishing so the paused timer cannot later finish
                    // and start the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_11.this.finish();
                    // After the routine is left, the Clase12Activity screen is opened.
                    startActivity(new Intent(getApplicationContext(),Clase12Activity.class));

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

    // ---------------------------- banners ----------------------------

    private void setUpBottomBanner() {
        // List your test device id here so it can use the test ad in your device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad request is built with the test device registered above. The listener set below
        // overrides no callback with any work.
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
        // These null checks match onDestroy. The ad lifecycle calls are forwarded to the AdView so
        // it pauses and resumes with the activity.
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
        // The timer is cancelled here so no tick or finish callback touches the views or starts an
        // activity after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
