/*
 * Runs one timed exercise step. It shows the title, a GIF from assets and a 40-second countdown
 * with a progress bar, plus spoken cues and a whistle controlled by the voz and pito preferences.
 * Interrupting handlers only set isPaused or isCanceled. The live CountDownTimer checks those
 * flags on each tick, cancels itself and keeps the last count in timeRemaining for continue to
 * restart from. The step is left backward to Pause_2, forward or at the end of the countdown to
 * Pause_3 with the next exercise announced, or through the close dialog to Clase15Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases15.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private boolean isPaused = false;
    /**
     * The timer that currently drives the views. Continue cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer cdt;
    /**
     * Set when the step is being left. It makes ticks cancel and makes onFinish return, and only
     * continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. It is zero before any tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_15);

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into a byte array before animating. An IOException is
        // ignored, leaving the view without animation while the countdown runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgh = findViewById(R.id.ejer2);
        imgh.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEL = findViewById(R.id.info);
        infoEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the details screen is open. Returning restarts only
                // the GIF through onStart.
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second length. It gives 40000 ms for the first timer and a progress divisor of
        // 400.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning when not paused keeps a second timer from starting beside the running
                // one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the old timer is cancelled, so the new one starts from the last
                // live tick. For example, a pause when 23400 ms were left restarts at 23400 ms and
                // shows 23.
                long remainingTime = timeRemaining;
                if (cdt != null) {
                    // Cancels the previous timer so only one drives the text and the bar.
                    cdt.cancel();
                }
                cdt = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {

                        // The timer notices a pause or a cancel here and stops itself; nothing
                        // else stops it on pause.
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(l / 1000));
                            // Progress is l divided by 400 with a duration of 40. So 40000 ms
                            // gives 100, 10000 ms gives 25 and anything under 400 ms gives 0.
                            int x = (int) (l / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that arrives just before the end keeps
                        // onCountdownFinish from running, so the step is not replaced.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                cdt.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_start);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto_aw_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_aw_pause);
                }

                // The countdown stops at its next tick, and timeRemaining keeps the last shown
                // time for continue.
                isPaused = true;
            }
        });

        ImageView backward = findViewById(R.id.left);
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that a pending tick or late onFinish cannot also start
                // Pause_3 after this step moves to Pause_2.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pau_0 = getResources().getString(R.string.pausa);
                    String pau_1 = ejercicioName;
                    ttsManager.initQueue(pau_0 + pau_1);
                }

                // Backward goes to Pause_2. Forward and a finished countdown both go to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // A zero animation makes the switch immediate. finish removes this step so it is
                // not left underneath Pause_2.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pau_x = getResources().getString(R.string.pausa);
                    String pau_y = ejercicioNext;
                    // The pausa string and the next exercise's name are joined without a separator
                    // and queued as one utterance. onCountdownFinish speaks the same text.
                    ttsManager.initQueue(pau_x + pau_y);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the dialog and pauses in the same click. The countdown stays paused if the
                // dialog is only dismissed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it empties toward the opposite side as progress drops
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created after every click handler is registered. Those handlers run only after onCreate
        // returns, so it is set before any of them speak.
        ttsManager.init(this);

        // duration * 1000 = 40000 ms, ticking every 100 ms. This is the first run of the
        // countdown; continue creates later runs.
        long aw_millis = duration * 1000;
        cdt = new CountDownTimer(aw_millis, 100) {
            @Override
            public void onTick(long l) {

                if(isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(l / 1000));
                    int x = (int) (l / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        cdt.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF after another screen covered this one. The countdown resumes only
        // through continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step. It opens the close dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both timers: reset the bar, play the whistle and speak the next exercise if
     * enabled, then move to Pause_3.
     */
    private void onCountdownFinish() {
        // The bar is reset before leaving, while the timer text keeps its last value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pau_x = getResources().getString(R.string.pausa);
            String pau_y = ejercicioNext;
            ttsManager.initQueue(pau_x + pau_y);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this step so it is not left beneath Pause_3.
        finish();
    }

    /**
     * Added as a test device to the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Banner Inferior
    private void setUpBottomBanner() {
        // The request is built once and loaded before the listener is attached. Both listener
        // methods are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    // Dialogo Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Built and shown entirely in its constructor. Callers keep no reference to the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back closes it, like its cancel and continue buttons, and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button quit = dialog.findViewById(R.id.buttonSalir);
            Button loop = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving so that a tick or onFinish arriving before the activity
                    // is gone does nothing.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            loop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no tick reaches the views after destruction.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
