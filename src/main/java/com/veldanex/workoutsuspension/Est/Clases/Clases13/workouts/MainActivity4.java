/*
 * Runs one timed step of a guided workout. It shows the step's title and an animated GIF read from
 * the app assets, counts down 25 seconds with a text label and a progress bar, and then opens the
 * Pause_5 screen. The isPaused and isCanceled flags are shared by every button handler and by both
 * timer instances: a tick that sees either flag cancels its own timer, and onFinish does nothing
 * while either is set. Pausing keeps the last tick's remaining time in timeRemaining, and the
 * continue button starts a fresh timer from that value. The left and right buttons, the finished
 * countdown and the exit dialog all leave the screen with finish(), and most of them first speak a
 * cue through TTSManager when voice is enabled.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.pause.Pause_4;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. It sets the first timer's length and is also the divisor that
     * turns milliseconds into progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and the left and right buttons. Only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late tick or onFinish cannot start onCountdownFinish
     * and open Pause_5 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and only onTick
     * writes it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioDesc;
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    /**
     * These eight image views belong to the shared layout and are all hidden in onCreate.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Title, description, asset file name, video id and the next step's name are fixed for
        // this screen.
        String titu = getResources().getString(R.string.est_24);
        ejercicioName = titu;
        String des = getResources().getString(R.string.Desc_est_24);
        ejercicioDesc = des;
        String gif = "est_24.gif";
        ejercicioGif = gif;
        String video = "lVppBtRRcnA";
        ejercicioVideo = video;
        String sig = getResources().getString(R.string.est_25);
        ejercicioNext = sig;

        // The layout is shared with other steps, so the unused exercise icons ejer8 to ejer15 are
        // removed with GONE, which also frees the space they would take.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        // imagen de la clase
        ImageView image4 = findViewById(R.id.image);
        image4.setImageResource(R.drawable.est_clases_13);

        TextView textInfo = findViewById(R.id.titulo);
        textInfo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream;
        byte[] bytes = null;
        // The whole GIF is read into memory before it is handed to the view. On IOException the
        // view stays empty and the countdown still runs.
        try {
            stream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The info listener sends these values to the detail screen as the extras titulo, desc,
        // gif and video.
        final String titu4 = ejercicioName;
        final String des4 = ejercicioDesc;
        final String g4 = ejercicioGif;
        final String v4 = ejercicioVideo;

        // imagen del ejercicio
        ImageView image5 = findViewById(R.id.ejer4);
        image5.setImageResource(R.drawable.ic_tool_8);

        // imagen interrogante
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels itself, so the
                // countdown stays stopped after returning until continue is pressed.
                isPaused = true;
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class );
                i.putExtra("titulo",titu4);
                i.putExtra("desc",des4);
                i.putExtra("gif",g4);
                i.putExtra("video",v4);
                startActivity(i);
            }
        });

        // duracion del ejercicio en segundos
        final String timer = "25";

        // leer preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With a timer of "25", the first timer below runs 25000 ms.
        duration = Integer.parseInt(timer);

        // bottom ad
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // action Button boton Continue
        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the countdown is running does nothing, so two timers
                // never run at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long timerDuracion;
                // For example, pausing at 12300 ms left means the new timer runs 12300 ms, and the
                // progress bar goes on from 49.
                timerDuracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer; any older timer still running is cancelled first.
                countDownTimer = new CountDownTimer(timerDuracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, which is 250 here, so 25000 ms gives
                            // 100, 12500 ms gives 50 and anything under 250 ms gives 0. The bar
                            // drains from 100 to 0 in whole steps.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference counts as on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String totalVoz = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate, which has returned before
                    // any click can run.
                    ttsManager.initQueue(totalVoz);
                }
            }
        });

        // action Button boton Pausa
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String totalVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(totalVoz);
                }
                // The timer is stopped only by this flag, at its next tick up to 100 ms later.
                // timeRemaining keeps the value from that last unpaused tick.
                isPaused = true;
            }
        });

        // action Button boton left
        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and onFinish cannot
                // open Pause_5 while Pause_4 is being started.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // The spoken cue is the pause phrase followed by this step's own name.
                    ttsManager.initQueue(pausa+text);
                }
                Intent i = new Intent(MainActivity4.this, Pause_4.class );
                startActivity(i);
                // Passing 0 for both animations swaps the screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // action Button boton right
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cue joins the pause phrase with the next step's name. Pause_5 is the same
                // screen the finished countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sigName = ejercicioNext;
                    ttsManager.initQueue(pausa+sigName);
                }
                Intent i = new Intent(MainActivity4.this, Pause_5.class );
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // action Button boton close
        final ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it. The countdown is paused while the dialog is
                // open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // action Button boton share
        final ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent goes through the system chooser so the user can pick
                // the app that shares the store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Get a handle to progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // With the bar turned 180 degrees, its fill shrinks from the opposite end as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is set up here, after all listeners that call it are registered but
        // before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long timerDuracion;
        // 25 s becomes 25000 ms, and a tick every 100 ms refreshes the label and the bar.
        timerDuracion = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuracion, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that ends while paused or canceled does not move on to the pause screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts only the GIF, for example after returning from the detail screen. isPaused
        // stays true, so the countdown still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen. It pauses and asks for confirmation in the same dialog
        // as the close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The bar is set to 0 here because the last tick can fall just above 250 ms and leave it at 1.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String sigName = ejercicioNext;
            ttsManager.initQueue(pausa+sigName);
        }
        Intent i = new Intent(MainActivity4.this, Pause_5.class );
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each request is marked with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    /** dialog cerrar entrenamiento **/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation. Closing it by the X button, by "continue" or by
         * cancelling leaves the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or a touch outside closes the dialog without leaving the
            // workout.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView but_closed =(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button but_salir =(Button)dialog.findViewById(R.id.buttonSalir);
            Button but_no_salir =(Button)dialog.findViewById(R.id.buttonContinuar);

            but_closed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            but_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before finish(), so a timer whose onFinish is still pending
                    // does not also open Pause_5.
                    isCanceled = true;
                    Intent i2 = new Intent(getApplicationContext(), Clase13Activity.class);
                    startActivity(i2);
                    dialog.dismiss();
                    finish();
                }
            });

            but_no_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog closes. The user still has to press continue to resume the
                    // countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads pause and resume with the screen, so the banner does no work while the screen is in
        // the background.
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from writing to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
}
