/*
 * Runs one timed exercise screen. It loads the exercise title and looping GIF, counts down 50
 * seconds in text and on a progress bar, then whistles, speaks the next exercise and replaces
 * itself with Pause_8. Two shared flags control the timer. Every interruption sets isPaused, and
 * leaving also sets isCanceled. Each tick cancels its own timer once either flag is set, and
 * onFinish moves on only when both are clear. Continue starts a fresh timer from timeRemaining,
 * which holds the last value a running tick saved. Spoken cues go through TTSManager, and only
 * when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise length in seconds. The first timer runs duration * 1000 ms, and progress is a share
     * of this full length.
     */
    private int duration;
    /**
     * Created near the end of onCreate. Every voice cue in the handlers and in onCountdownFinish
     * queues its text here.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every interruption: pause, info, detail, share, the close dialog, back and
     * navigation. A running timer cancels itself on its next tick while this is true. Continue
     * acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen. Like isPaused, it stops ticks and blocks onFinish, so the
     * screen cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each tick that runs while both flags are clear. Continue
     * builds its timer from this value, so it stays 0 until such a tick happens.
     */
    private long timeRemaining = 0;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    //Anuncio
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Ad banner that is loaded in setUpBottomBanner and paused, resumed and destroyed along with
     * the activity.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the class info stops the GIF and pauses the countdown. It stays paused until
        // continue is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(MainActivity7.this);
            }
        });

        // The name, description, asset GIF file and video string feed the title and the detail
        // screen. ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ImageView imagenManillas = (ImageView) findViewById(R.id.image);
        imagenManillas.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory and hands the bytes to the view. If opening or
        // reading fails, the view gets no GIF and onCreate carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //ICONOS
        final String title  = ejercicioName;
        // Final copies, so the anonymous listener below can capture them.
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses first, then opens the detail screen with this exercise's title, description, GIF
        // and video as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Holds the "voz" switch for spoken cues and the "pito" switch for the whistle. Both are
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, which gives a first timer of 50 000 ms.
        duration = Integer.parseInt("50");

        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because it loads the ad into that view.
        setUpBottomBanner();

        ImageView countinue = (ImageView)findViewById(R.id.continuar);
        countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the countdown is running is ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Both flags must be clear before the new timer starts. Otherwise its first tick
                // would cancel it and its onFinish would skip navigation.
                isPaused = false;
                isCanceled = false;

                // Stops the old timer explicitly, since it may not have ticked since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Whole seconds, truncated, so 49 999 ms shows 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // ms / (duration * 10) = ms / 500 for 50 seconds, so 50 000 ms gives
                            // 100, 23 400 ms gives 46 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // A paused or cancelled countdown stops on its next tick, not at the
                            // moment of the press.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Keeps a timer that runs out after a pause or exit from whistling or
                        // opening Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //VOZ
                if(sharedPref.getBoolean("voz",true)) {
                    // Announces the resume, if voice is enabled.
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Pause does not touch the timer. The timer's next tick sees the flag and cancels it, and
        // timeRemaining keeps the last value saved before that.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //VOZ
                if(sharedPref.getBoolean("voz",true)) {
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
                isPaused = true;

            }
        });

        ImageView retroceder = (ImageView)findViewById(R.id.left);
        // Both flags are set before leaving. The running timer then cancels itself, and its
        // onFinish cannot open a second pause screen.
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if(sharedPref.getBoolean("voz",true)) {
                    String myString = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, not the next one.
                    String nextEjercicio = ejercicioName;
                    ttsManager.initQueue(myString + nextEjercicio);
                }

                // Going back goes to Pause_7. Going forward and finishing the countdown both go to
                // Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);

                // Turns off the transition animation. finish removes this screen so it is not left
                // under the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextBtn = (ImageView)findViewById(R.id.right);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                if(sharedPref.getBoolean("voz",true)) {
                    String myString = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise, as onCountdownFinish does.
                    String nextEjercicio = ejercicioNext;
                    ttsManager.initQueue(myString + nextEjercicio);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR RUTINA
        ImageView dialogo_close = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Dismissing the dialog leaves the countdown paused
        // until continue.
        dialogo_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text link to the app through the system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the first timer starts. Both the click cues and the end-of-countdown cue
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 50 000 ms with a tick every 100 ms, started at once. Continue replaces
        // it after a pause.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Only the GIF restarts when the screen is visible again. The countdown stays paused if a
        // handler paused it before leaving.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. Like the close button, it opens the close dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an onFinish that saw both flags clear. It empties the bar, plays the
     * whistle and speaks the next exercise when each is enabled, then swaps to Pause_8 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //VOZ
        if(sharedPref.getBoolean("voz",true)) {
            String myString = getResources().getString(R.string.pausa);
            String nextEjercicio = ejercicioNext;
            ttsManager.initQueue(myString + nextEjercicio);
        }
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device and loads the request into the banner. Both
        // listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner view that was never found in the layout.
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
        // Cancels whichever timer is current, so nothing ticks or finishes after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGO PARA CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Construction alone builds and shows the dialog. It leaves the flags alone, so each
         * caller sets isPaused itself.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way continue does.
            dialog.setCancelable(true);

            // Transparent window, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogo_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button botton_salir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button botton_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogo_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer from ever finishing into Pause_8.
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity before Clase5Nivel3Entreno5 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel3Entreno5.class));
                }
            });

            // Only dismisses the dialog. The countdown waits for the screen's continue button.
            botton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
