/*
 * Runs a 60-second rest countdown before the exercise named by z63, then moves on to
 * MainActivity10. onCreate fills the header, the gif and the banner, then starts a timer whose
 * ticks write whole seconds to the timer text, write a 0 to 100 value to the progress bar, and
 * record timeRemaining. The isPaused and isCanceled flags are the state every button reads or
 * sets. Pausing makes the next tick cancel the timer, continuar builds a fresh timer from
 * timeRemaining, and canceling keeps a late onFinish from navigating. The left and right buttons
 * jump straight to MainActivity9 or MainActivity10, and the close dialog returns to
 * Clase7ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every exit path ends with finish or finishAffinity, and onDestroy cancels whichever timer is
 * current.
 */
public class Pause_10 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so a value of 0
     * would make the tick math divide by zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every button that interrupts or leaves the countdown. The running timer checks it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user has navigated away. Only continuar clears it, and while it is set
     * onFinish returns before the whistle, the speech or the navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from this value. It stays
     * 0 until the first tick, so continuing before any tick starts a zero-length countdown.
     */
    private long timeRemaining = 0;

    /**
     * Name of the exercise before this pause (z88), spoken when the left button returns to
     * MainActivity9.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise (z63). It is used as the title, spoken on finish or on the
     * right button, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Bottom
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice, so ad requests from that device are served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Fixing portrait means rotating the device does not recreate the activity, which would
        // run onCreate again and restart the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and closing it does not resume it,
                // so the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(Pause_10.this);
            }
        });

        // These five values describe the next exercise. They must change together with the
        // MainActivity10 target in onFinish and in the right button.
        ejercicio0Name = getResources().getString(R.string.z88);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "W-whbDygCLM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If reading the asset throws, the exception is ignored and the view stays empty,
            // while onStart still calls startAnimation on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer10);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 icon with colorRojo using SRC_IN, which keeps the icon's shape and
        // replaces its colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imag = findViewById(R.id.image);
        int clase = R.drawable.clases_07;
        imag.setImageResource(clase);

        // Local copies that the anonymous click listener below captures.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown, and coming back leaves it
                // paused until continuar.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Ads

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so the timer receives 60 * 1000 = 60000 ms and ticks every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees anchors its fill on the opposite side, so the fill shrinks
        // toward that end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized here so the finish, pause, continuar and arrow handlers can all queue
        // speech.
        ttsManager.init(this);

        //Timer
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            @SuppressLint("SetTextI18n")
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onTick(long ms) {

                // Worked example: at ms = 42350 the text shows 42 and the progress is 42350 / 600
                // = 70.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(ms / 1000));
                    // duration * 10 = 600, so ms / 600 maps 60000 ms to 100 and 0 ms to 0.
                    int dur = (int) (ms / (duration * 10));
                    progressBar.setProgress(dur);
                    timeRemaining = ms;
                } else {
                    // Cancelling on the first tick after a pause leaves timeRemaining at the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that completes after a pause, or after the back or next
                // button, from whistling, speaking or starting another activity.
                if (isPaused || isCanceled) return;

                // Both settings default to true, so a missing key means the whistle and the speech
                // are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike the
                // arrow handlers, which call only finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cancel
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the countdown in the same click, so the timer is
                // held while the dialog is up.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            } });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing also pauses the countdown, and returning from the chooser does not
                // resume it.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            } });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored unless the countdown is paused, so a second tap cannot start a
                // parallel timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here re-enables onFinish for the new timer.
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved value. For example, a pause at 42350 ms resumes showing
                // 42 with progress 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @SuppressLint("SetTextI18n")
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onTick(long ms) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(ms / 1000));
                            int dur = (int) (ms / (duration * 10));
                            progressBar.setProgress(dur);
                            timeRemaining = ms;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            } });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            } });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running timer's onFinish from also navigating after this
                // jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to MainActivity9, the exercise before this rest, dropping the rest of
                // the countdown.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens MainActivity10 directly, without
                // playing the whistle.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });
    }

    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible again; the countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen. It opens the close dialog and pauses, the same as
     * the close button.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) { final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); } });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish stops a pending onFinish from opening
                    // MainActivity10 after the user has quit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                } });

            // Continuing from this dialog only dismisses it; the countdown stays paused until the
            // screen's own continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); } });

            dialog.show();
        }
    }

    //Ads
    private void setUpBottomBanner() {
        // Builds one request marked with DEVICE_ID and loads it into the bottom banner. onResume,
        // onPause and onDestroy then forward lifecycle events to that same view.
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
    //AdMob
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity, so it is refreshed only
            // while the screen is in the foreground.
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
        // Cancels whichever timer is current, the first one or the one created by continuar, so it
        // cannot fire onFinish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
