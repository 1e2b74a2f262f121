/*
 * Runs one timed exercise step of a workout. onCreate loads the exercise texts and an animated GIF
 * from assets, wires the on-screen buttons, and starts a 40-second countdown that drives a text
 * timer and a progress bar. The fields isPaused, isCanceled and timeRemaining are shared by all
 * the handlers and timers. Pausing sets a flag that makes the running timer cancel itself on its
 * next tick, and resuming builds a fresh timer from the last remaining time. When the countdown
 * ends, or the user steps back or forward, the activity can whistle and speak, then opens a pause
 * screen and finishes itself. A bottom banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise data is set once in onCreate. ejercicioName is spoken when stepping back, and
     * ejercicioNext when stepping forward or when the countdown finishes.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioNext, ejercicioDesc;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Times 1000 it is the timer's start value in milliseconds, and
     * times 10 it is the divisor that turns milliseconds into progress.
     */
    private int duration;

    /**
     * Set by every handler that should halt the countdown. The timer callbacks read it on each
     * tick and cancel themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the exercise, so a late onFinish cannot start a second navigation. Only the
     * resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused, which is where the resume button
     * restarts from. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView bttnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        bttnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and sets isPaused, which stops the
                // countdown at its next tick. Nothing here restarts it, so the user must press the
                // resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 cuadroDialogo = new DialogInfoClases6Nivel2Entreno15(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            byte[] bytes;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Setea el icono de la Herramienta
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        //Abre la clase dentro de la aplicacion
        final LinearLayout bttnClase = (LinearLayout) findViewById(R.id.info);
        bttnClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Preferences are read at click time, so a change to "voz" or "pito" takes effect without
        // restarting the step.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of this step, 40 seconds, which gives a 40000 ms timer below.
        duration = Integer.parseInt( "40" );

        mBottomBanner = findViewById( R.id.av_bottom_banner );
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById( R.id.continuar );
        continuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second press cannot start a parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local duration shadows the seconds field and holds milliseconds. For
                // example, a pause with 23400 ms left restarts a 23400 ms timer.
                long duration = timeRemaining;
                // Cancel any previous timer explicitly, since its self-cancel only happens on a
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same progress formula as the first timer, millis / (40 * 10), so
                            // 23400 ms gives 58.
                            int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice prompt defaults to on when the "voz" preference was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }
        });
        ImageView pausa = (ImageView) findViewById( R.id.pausa );
        pausa.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The running timer sees isPaused on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        } );

        ImageView left = (ImageView) findViewById( R.id.left );
        left.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving keeps the still-running timer from reaching
                // onCountdownFinish and opening a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String sn_name = ejercicioName;
                    ttsManager.initQueue(string + sn_name);
                }
                // Stepping back opens Pause_9, while stepping forward and the natural finish both
                // open Pause_10. finish closes this step so Back does not return to it.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();
            }
        } );

        ImageView right = (ImageView) findViewById( R.id.right );
        right.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String sn_name = ejercicioNext;
                    ttsManager.initQueue(string + sn_name);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();
            }
        } );


        //Muestra el dialogo para cerrar la rutina
        ImageView bttnClose = (ImageView) findViewById(R.id.buttonClose);
        bttnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so nothing more is done with the
                // reference.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView bttnShare = (ImageView) findViewById( R.id.buttonShare );
        bttnShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser. The exercise is paused first.
                Intent intent2 = new Intent( android.content.Intent.ACTION_SEND );
                intent2.setType( "text/plain" );
                intent2.putExtra( android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                startActivity( Intent.createChooser( intent2, "Share with" ) );
            }
        } );

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the listeners are set but before any can run, since
        // clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives a 40000 ms countdown that ticks every 100 ms.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing or leaving stops this timer from inside its own tick, and the last shown
                // time is kept in timeRemaining for resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millis / 400 here: 40000 ms gives 100 at the start, and 20000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress( progress );
                    timeRemaining = millisUntilFinished;
                }
            }

            // A finish that arrives after a pause or an exit is ignored, so only an uninterrupted
            // countdown moves on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now, and a new load starts after every close through the
        // listener below.
        mInterstitialAd = new InterstitialAd( getApplicationContext() );
        mInterstitialAd.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        } );
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown stays in
        // whatever state the flags hold.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop(){

        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached only from onFinish of either timer after its flag check. It empties the bar,
     * whistles if "pito" is on, announces the next exercise if "voz" is on, then opens Pause_10
     * and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String sn_name = ejercicioNext;
            ttsManager.initQueue(string + sn_name);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        finish();
    }
    /**
     * Builds and shows the exit dialog in its constructor. The close icon and the continue button
     * only dismiss it, which leaves the countdown paused until the resume button is pressed. The
     * exit button opens Clase6Nivel2Entreno15.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                    // The interstitial is shown whether or not it has loaded. isCanceled stops the
                    // timer, then the dialog is dismissed and this activity finishes.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device. The listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mBottomBanner.loadAd( adRequest );
        mBottomBanner.setAdListener( new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        } );
    }

    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Builds a new request on each call. It is called at start-up and after every interstitial
        // close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mInterstitialAd.loadAd( adRequest );
    }
}
