/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF read from assets,
 * then counts down 40 seconds with a seconds label and a progress bar, and moves to Pause_9 when
 * the count ends. Two flags shared by every click handler and both timers control the flow.
 * isPaused makes the running timer cancel itself on its next tick and lets the continue button
 * start a fresh timer from timeRemaining. isCanceled also stops onFinish, so leaving the screen
 * cannot cause a second screen change. Spoken cues and a whistle depend on the voz and pito
 * preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Loaded once in onCreate, then paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    /**
     * Set once in onCreate. Name, description, GIF asset and video id go to DetailActivityClases,
     * and ejercicioNext is spoken before moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. The timers convert it to milliseconds and use it to scale
     * the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the exercise. The running timer sees it on its next
     * tick and cancels itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the quit button before leaving. The continue button clears it, and
     * while it is set onFinish does not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise is fixed here, and these values decide what the screen shows and what the
        // detail screen receives.
        this.ejercicioName = getResources().getString(R.string.z23);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z23);
        this.ejercicioGif = "z23.gif";
        this.ejercicioVideo = "hovRGLJPQtU";
        this.ejercicioNext = getResources().getString(R.string.z28);

        ImageView cabeceraEjer = (ImageView) findViewById(R.id.image);
        cabeceraEjer.setImageResource(R.drawable.clases_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // LOAD FROM ASSETS
        InputStream inputStream = null;
        // A missing or unreadable asset is ignored, which leaves the GIF view empty while the rest
        // of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so that the info click handler can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Stops the animation and pauses the countdown before opening the detail screen, so
            // the user must press continue to resume.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        final ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM7NoEquip dialogInfoClasesM7NoEquip = new DialogInfoClasesM7NoEquip(MainActivity8.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, so pressing it during a run cannot start a second,
                // parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still held before replacing it, so that only one timer updates
                // the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining instead of the full duration. For example, a
                // timer paused at 23,400 ms resumes from 23,400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself; pausing keeps the last
                        // timeRemaining for the next resume.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            long segundos = millisUntilFinished / 1000;
                            String seg = String.valueOf(segundos);
                            textView.setText(seg);
                            // Progress is a percentage of the full run. With duration 40 the
                            // divisor is 400, so 40,000 ms gives 100 and 10,000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update timeRemaining
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can be delivered.
                    ttsManager.initQueue(texto);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last value it recorded.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither keeps ticking nor
                // reaches onCountdownFinish after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(texto + ejer);
                }
                // The left arrow goes back to Pause_8 and announces this exercise's name. The
                // right arrow goes to Pause_9 and announces the next one.
                Intent _intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(_intent);
                // Zero animation ids mean no transition animation plays between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(texto + ejer);
                }
                Intent _intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(_intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the dialog shows it, and the countdown pauses while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the falling progress value empty the bar toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);

        // Needed by the click handlers and by onCountdownFinish, which can run only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local, in milliseconds, hides the field, so the progress formula below reaches the
        // field through MainActivity8.this.
        long duration = this.duration * 1000; // X segundos
        // The first run covers the full 40,000 ms. Every later run is created by the continue
        // button from timeRemaining.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    long segundos = millisUntilFinished / 1000;
                    String seg = String.valueOf(segundos);
                    textView.setText(seg);
                    int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, and onStop stops it again. This
        // does not touch the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the leave-routine dialog instead of closing the screen, and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer that finished without being paused or cancelled. It empties the bar,
     * optionally whistles and speaks, then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Inicia pito
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(texto + ejer);
        }
        // VE a nueva pagina
        Intent _intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(_intent);
        // QUITA ANIMACION DE TRASICON
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //crea una solicitud nueva
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //carga la solitud para el banner inferior
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events do nothing.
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
        // The null check protects the lifecycle calls if the banner view was not found.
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
        // Cancels the current timer so it stops ticking against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the leave-routine confirmation. Creating an instance is enough, and callers
     * do not keep it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes the dialog without leaving, just like
            // the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonClose = dialog.findViewById(R.id.buttonCerrar);
            Button dialogQuit = dialog.findViewById(R.id.buttonSalir);
            Button dialogCont = dialog.findViewById(R.id.buttonContinuar);

            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving for Clase1ActivityMusculo1;
                    // the dialog is then dismissed and this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog. The countdown stays paused until the screen's continue
            // button is pressed.
            dialogCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
