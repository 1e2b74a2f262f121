/*
 * Runs the rest screen shown before an exercise in a class workout. It shows the next exercise's
 * title and animated GIF from assets, then counts down 40 seconds on a text label and a rotated
 * progress bar. When the countdown ends it can whistle and speak the exercise name, then opens
 * MainActivity7 and closes the task's stacked activities. The shared flags isPaused and isCanceled
 * control the timers: any pausing control sets isPaused, the running timer cancels itself on its
 * next tick, and the continue view starts a fresh timer from the last recorded timeRemaining. The
 * arrow views jump to MainActivity6 or MainActivity7, and a bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases8.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Clases.Clases8.DialogInfoClases8NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Clases8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Everything runs from onCreate's listeners and anonymous timers, which share state through the
 * fields below rather than through method parameters.
 */
public class Pause_7 extends AppCompatActivity {
    private GifImageView gifImageView;

    // TTSManager
    private TTSManager ttsManager = null;

    /**
     * Set to true by every control that interrupts the countdown, and read on each tick and in
     * onFinish; only the continue view clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is left through an arrow or the exit dialog, so a timer that still
     * fires finishes without opening the next exercise; the continue view clears it.
     */
    private boolean isCanceled = false;
    /**
     * Millis left at the last tick that ran unpaused, used as the start value of a resumed timer;
     * it holds 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Length of the rest in seconds, used both for the total millis and as the scale for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    // ID Anzeigen
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;

    // ADMOB
    private AdView mBottomBanner;
    // Para poder debugear en real device, copiar el ID que aparece en logcat
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    //region --------------------------------------------------- ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when the left arrow goes back, while ejercicioName titles this
        // screen and is spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name that is both decoded here and passed to the detail screen, so both show
        // the same animation.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        // Hides the five indicators ejer11 through ejer15.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view can animate it; if the asset cannot be
        // opened, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors only the icon's opaque pixels, so the shape stays and only its color
        // turns red.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        // Final local copies are captured by the anonymous listener below, which reads them when
        // clicked.
        final String titulo1 = ejercicioName;
        final String contenido1 = ejercicioDesc;
        final String GIF1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the details pauses the countdown; it does not resume on return, so the
                // user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);// primer parametro sera un identificador y luego el valor
                intent.putExtra("desc", contenido1);
                intent.putExtra("gif", GIF1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog gets this activity as its context; the countdown is already paused
                // when it appears.
                new DialogInfoClases8NoEquip(Pause_7.this);
            }
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        // ID Anzeigen
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 40-second rest, so totalTime below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager
        ttsManager = new TTSManager();
        // Started before the timer, because onFinish and several buttons queue speech through it.
        ttsManager.init(this);

        long totalTime = duration * 1000;
        // Ticks are asked for every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisRemaining) {

                // The timer stops itself here instead of being stopped by the pausing control, and
                // timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as "39".
                    textView.setText("" + millisRemaining / 1000);
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // values under 400 ms give 0.
                    int progress = (int) ((millisRemaining) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                }
            }


            public void onFinish() {
                // Guards against a final callback arriving after a pause or after the user has
                // left this screen.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" are read with true as default, so the whistle and voice play
                // until a setting turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = ejercicioName;
                    ttsManager.initQueue(nextSentence);
                }
                progressBar.setProgress(0);
                // Start new activity
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown first, then the countdown is paused beneath it.
                new Pause_7.DialogCerrarRutina(Pause_7.this);// con ESTA LÍNEA MOSTRAMOS EL POP UP
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through a system chooser; the countdown stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                // Announces the resume by voice before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextSentence);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //When button is clicked resume the same countdown
                long remainingTime = timeRemaining;
                // Any old timer object is cancelled before the field is replaced, so no stale
                // instance keeps running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisRemaining) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisRemaining / 1000);
                            // Uses the full duration as the scale, so resuming at 12300 ms shows
                            // 30, matching where the first timer would stand.
                            int progress = (int) ((millisRemaining) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
                        }
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextSentence = ejercicioName;
                            ttsManager.initQueue(nextSentence);
                        }

                        progressBar.setProgress(0);
                        // Start new activity
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        // Leaves the same way as the first timer, clearing the stacked activities.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextSentence);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending timer callback a no-op, and finish() closes
                // only this activity, unlike the timers' finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = ejercicio0Name;
                    ttsManager.initQueue(nextSentence);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the same exercise the countdown would have opened.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = ejercicioName;
                    ttsManager.initQueue(nextSentence);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //endregion

    //region ---------------------------------------------------------- IMAGENES
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    /**
     * ejer11 through ejer15 are assigned and hidden in onCreate.
     */
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    //endregion

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, but isPaused stays
        // set, so the countdown waits for the continue view.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden so it does not run in the background.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(this);// con ESTA LÍNEA MOSTRAMOS EL POP UP
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //region --------------------------------------------------- CLASE DIÁLOGO
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in one go; creating an instance is all a caller needs
         * to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog popup = new Dialog(context);
            popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a touch outside dismisses it, which leaves the countdown
            // paused just like the close icon.
            popup.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) popup.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) popup.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) popup.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the screen canceled before finishing keeps a late timer callback
                    // from opening the next exercise after the user has left.
                    isCanceled = true;
                    popup.dismiss();
                    finish();
                    Intent intent2 = new Intent(getApplicationContext(), Clase8Activity.class);
                    startActivity(intent2);
                }
            });

            // Dismisses only; the countdown stays paused until the continue view on the main
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
            popup.show();
        }
    }
    //endregion

    //region ----------------------------------------------------------------- ADMOB
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener methods are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume Adds
        if (mBottomBanner != null) {
            // Banner resume and pause follow the activity; the null check covers calls before
            // onCreate has assigned the view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Adds
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer from ticking or finishing, and so from starting
        // MainActivity7, after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy Adds
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion
}
