/*
 * Runs one timed exercise screen: the exercise GIF from assets, a 40-second countdown shown as
 * whole seconds and a reversed progress bar, and spoken cues plus a whistle controlled by
 * preferences. Its arrows and the countdown's natural end each replace this activity with a pause
 * screen. The button handlers share isPaused and isCanceled with the timer: buttons only set them,
 * the next tick cancels the timer, and onFinish returns early so a stopped countdown cannot
 * navigate. Resume starts a new timer from the timeRemaining saved by the last unpaused tick.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Null until near the end of onCreate; the click handlers that speak run only after that, so
     * they see it set.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds; set to 40 in onCreate, used for the first timer length and as the base of the
     * progress divisor.
     */
    private int duration;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set; 0 until the first tick.
     */
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private SharedPreferences sharedPref;

    /**
     * ejercicioNext is spoken after the pausa text when moving right and when the countdown ends.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before the info dialog is constructed; the timer cancels itself on its next tick.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno9(MainActivity3.this);

            }
        });

        // ejercicioGif names the asset loaded below and is also forwarded to the detail screen;
        // ejercicioVideo is only forwarded.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        /* DEACTIVAR ICONOS INACTIVOS */
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // Reads the whole GIF into memory; an IOException is swallowed, leaving the view without
        // bytes.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SE PASA AL ACTIVITY DETAIL SEGUN ICONO INFO
        String title = ejercicioName;
        // Locals captured by the anonymous listener below as effectively final values.
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //ESTE ES EL ICONO DE EQUIPO
        ImageView ej3 = (ImageView) findViewById(R.id.ejer3);
        ej3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout myInfo = (LinearLayout) findViewById(R.id.info);
        myInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity3.this.startActivity(myIntent);
            }
        });

        // SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // BANNER
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* BOTONES */
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns unless paused, so pressing resume while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before it is replaced, so two timers never write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress percentage
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 25300 ms
                            // gives 63 with "25" shown, and the value reaches 0 at the end.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once either flag is seen the timer stops permanently; resuming
                            // always builds a fresh one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this guard, a finish arriving after a pause or an arrow press
                        // would open Pause_4 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The resume cue respects the "voz" preference, which defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the flag only; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }

                isPaused = true;

            }
        });

        /* NAVEGACION ENTRE EJERCICIOS CON PAUSA (IZQUIERDA Y DERECHA) */
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that neither a pending tick nor onFinish acts after this
                // screen is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioName);
                }

                // Left leads to Pause_3 and right to Pause_4. The natural end of the countdown
                // also goes to Pause_4, the same as pressing right.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the left arrow, but it announces ejercicioNext and opens Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /* CERRAR EJERCICIO - VOLVER A LA RUTINA */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the exercise stays paused while it
                // is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        /* COMPARTIR */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first because the share chooser covers the screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareApp);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /* TIMER / PROGRESS BAR / TTS */
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic before widening to long; 40 seconds gives 40000 ms.
        long durationMillis = duration * 1000;

        // The initial timer counts down the full duration and ticks every 100 ms; it is built here
        // and started right after.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate progress percentage
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Starting in onCreate means the countdown runs before the screen is visible.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the timer stays paused until
        // resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back only pauses and asks through the close dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish with neither flag set. It zeroes the bar, plays the whistle and
     * speaks the pausa text plus ejercicioNext as the preferences allow, then replaces this
     * activity with Pause_4 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        }

        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /* BANNER */
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device; the listener callbacks are empty.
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

    /* DIALOG CERRAR RUTINA */
    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless dialog with a transparent background inside the
         * constructor. Close and continue only dismiss it, leaving the exercise paused; quit
         * leaves the routine.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonQuit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This stops the countdown before finishAffinity, so its finish cannot start
                    // Pause_4 after quitting.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task that
                    // share its affinity, so back from the routine screen does not return to
                    // earlier exercise screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));

                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the lifecycle calls in case the banner view was not found.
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
        // Cancels the timer so no tick or finish touches views or starts Pause_4 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
