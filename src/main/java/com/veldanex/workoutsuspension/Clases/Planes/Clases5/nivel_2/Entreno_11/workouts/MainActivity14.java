/*
 * Runs one timed exercise step of a workout. It shows the step's title, an animated GIF read from
 * assets, and a 40-second countdown that drives a text timer and a progress bar. The pause, info,
 * share, close and back controls set the shared isPaused and isCanceled flags, which each timer
 * tick checks; a tick that sees either flag cancels its own timer, and continuing builds a fresh
 * timer from the saved timeRemaining. When the countdown ends, or the previous or next arrow is
 * pressed, it optionally whistles and speaks, starts Pause_14 or Pause_15, and finishes itself.
 * The "voz" and "pito" preferences gate speech and whistle, and the bottom ad banner follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Created and initialized near the end of onCreate; the click handlers that speak can only run
     * after onCreate returns, so they see it already set.
     */
    private TTSManager ttsManager = null;
    /**
     * Content of the current step; ejercicioNext is the name spoken when moving forward, whether
     * by the next arrow or by the countdown ending.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it is also the base of the progress
     * divisor, so it must stay the same when a timer is rebuilt.
     */
    private int duration;
    private TextView textView;

    /**
     * Set by pause, info, share, close and back; the continuar button only acts when this is true,
     * so it never starts a second timer over a running one.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the step (arrows or the exit dialog) so that neither a late tick nor
     * onFinish can trigger the end-of-step transition.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; it seeds the timer rebuilt on resume.
     */
    private long timeRemaining = 0;

    //AD BANNER test device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //FORZAR PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The GIF is stopped and the countdown flagged paused before the info dialog
                // object is created with this activity.
                DialogInfoClases5Nivel2Entreno11 cuadroDialogo = new DialogInfoClases5Nivel2Entreno11(MainActivity14.this);
            }
        });

        // EJERCICIO
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; on an IOException the
        // view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final copies let the anonymous info listener below capture the step's content.
        final String tituloFinal = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the step under the keys titulo, desc, gif and video;
                // the countdown is only flagged paused, so it cancels itself on its next tick.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloFinal);
                intent.putExtra("desc", descFinal);
                intent.putExtra("gif", gifFinal);
                intent.putExtra("video", videoFinal);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the click unless paused, since the running timer is still valid.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // TEMPORIZADOR
                long timeRemainingCopy = timeRemaining;
                // The old timer is cancelled before the reference is replaced, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 23,400 ms left, this starts a 23.4 s timer with 100 ms
                // ticks, and the bar resumes at 23400 / 400 = 58 because the divisor still uses
                // the full 40 s.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A timer still ticking after a pause or exit stops itself here,
                            // leaving timeRemaining at its last live value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Stops a paused or abandoned timer from moving on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself and its onFinish does
                // nothing once Pause_14 has been started.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak = toSpeak + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // With the zero transition above, the swap to the pause screen shows no animation,
                // and finishing removes this step from the back stack.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak = toSpeak + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                // Goes to Pause_15, the same screen the countdown reaches on its own, speaking the
                // next exercise name first.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CERRAR RUTINA --------------------------------------------------------------------------------------------------------------------//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is only shown here; the pause flag set just after still takes
                // effect because nothing waits on the dialog.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // PROGRESS BAR + TIMER
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech is set up before the first timer starts; the finish handler speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial timer: 40 * 1000 = 40,000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 30,000 ms left, 30000 / (40 * 10) = 75 and the text shows 30,
                    // so progress runs from 100 down to 0 over the 40 s.
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; the countdown is not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // LOCK BACK BUTTON***************************************************************

    @Override
    public void onBackPressed() {
        // Back does not leave the step; it opens the close dialog and flags the countdown paused
        // like the close button.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set, and it always leads to
     * Pause_15.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        // Whistle and speech are each on unless the user turned the matching preference off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            toSpeak = toSpeak + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //-------------------------------------------------------------------------
    // ANUNCIO
    //-------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // FORMA DE TEST
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner with a request tied to the test device; the listener's callbacks are
        // empty.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    // CLASE CUADRO DIALOGO CERRAR RUTINA*******************************************************
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, closing it by tapping outside or pressing back
            // leaves the step paused until continuar is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step abandoned before leaving so the stopped timer's onFinish
                    // cannot start Pause_15.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this task's activities, then the workout overview
                    // screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the main continuar button
                    // rebuilds it.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against a lifecycle call before the banner view has been looked up.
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
        // Cancels the live timer so no tick or onFinish runs against views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
