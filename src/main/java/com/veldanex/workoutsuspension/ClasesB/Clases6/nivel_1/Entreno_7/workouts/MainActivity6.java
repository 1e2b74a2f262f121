/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a GIF from the app
 * assets, counts down 35 seconds on a text label and a progress bar, and then moves on to the
 * Pause_7 screen. The shared flags isPaused and isCanceled tie the buttons to the countdown:
 * pausing leaves the running timer to cancel itself, and continuing builds a new timer from the
 * time recorded at the last tick. The left and right buttons jump to Pause_6 or Pause_7 and finish
 * this screen, while close and back open a confirmation dialog. Spoken cues and a whistle depend
 * on stored preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners that use it are registered; those
     * listeners only call it on click, by which time it is set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into the progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Set by every control that stops the exercise (pause, info, detail, share, close, back,
     * skip); a running timer cancels itself when it sees the flag, and the continue button acts
     * only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through a skip button or the exit choice in the dialog,
     * so a timer still ticking neither updates views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick of the running timer; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the animation and sets isPaused before opening the info dialog, so the countdown
        // halts while the dialog is shown.
        final ImageView BtnInfo = findViewById(R.id.buttonInfoClases);
        BtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(MainActivity6.this);
            }
        });

        // Name and description read the same string resource, so the detail screen gets identical
        // title and desc extras.
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);

        // Each of these five icons in the shared layout is hidden for this exercise.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar el gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the view keeps no
        // image; the countdown still starts.
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies so the anonymous Info listener can capture the values read above.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Holds the "voz" and "pito" flags, each read as true when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, which gives a 35000 ms countdown below.
        String selectedDuration = "35";
        duration = Integer.parseInt(selectedDuration);

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

        // Añadimos las funcionalidades al boton continuar y al boton pause

        final ImageView BtnStart = findViewById(R.id.continuar);
        BtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps can't start a second timer over one that
                // is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; e.g. paused while 20400 ms remained, the
                // new timer runs 20400 ms with 100 ms ticks.
                long millisInFuture = timeRemaining;
                // Cancels any earlier timer so only one instance drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, and the timer cancels itself on its next tick,
                        // at most 100 ms later. A cancelled timer never reaches onFinish, so it
                        // never opens the next pause screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 20400 ms shows "20".
                            textView.setText("" + (millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the value reaches 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView BtnPause = findViewById(R.id.pausa);
        BtnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doesn't cancel the timer itself; the timer reads isPaused on its next tick and
                // cancels, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        final ImageView BtnLeft = findViewById(R.id.left);
        BtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops without reaching
                // onCountdownFinish and opening Pause_7 on top of Pause_6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozpausa = getResources().getString(R.string.pausa);
                    String volgende = ejercicioName;
                    // Announces this exercise's name, whereas the right button and the natural
                    // finish announce ejercicioNext.
                    ttsManager.initQueue(vozpausa + volgende);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate; finish then
                // removes this screen from the back stack.
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        final ImageView BtnRight = findViewById(R.id.right);
        BtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozpausa = getResources().getString(R.string.pausa);
                    String volgende = ejercicioNext;
                    ttsManager.initQueue(vozpausa + volgende);
                }
                // Same target as the natural end of the countdown, so skipping forward and letting
                // the timer run out lead to the same screen.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        final ImageView BtnClose = findViewById(R.id.buttonClose);
        BtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Its close and continue buttons only dismiss the dialog and leave isPaused true,
                // so the countdown resumes only through the continue button.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView BtnShare = findViewById(R.id.buttonShare);
        BtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The package name is appended to a store link and sent as plain text through the
                // system chooser.
                final String appPackageName = "com.veldanex.workoutsuspension";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Cargar barra de progreso y temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised before the countdown starts, since onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar cuenta atrás
        int millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps the timer from moving on to Pause_7 when the screen is already paused or
                // being left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; the countdown state is not
        // touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick may have left it above 0 before the time ran out.
        progressBar.setProgress(0);

        // "pito" controls the whistle, "voz" the spoken cue that names the next exercise.
        if (sharedPref.getBoolean("pito", true)) {
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        if (sharedPref.getBoolean("voz", true)) {
            String vozpausa = getResources().getString(R.string.pausa);
            String volgende = ejercicioNext;
            ttsManager.initQueue(vozpausa + volgende);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        MainActivity6.this.overridePendingTransition(0, 0);
        MainActivity6.this.finish();
    }

    // Cuadro dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout alone define what is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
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
                    // Setting the flag stops the timer from finishing into Pause_7; finishAffinity
                    // then closes this activity and those below it with the same affinity before
                    // Clase6Nivel1Entreno7 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

        /**
         * Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
         * the listener callbacks do nothing.
         */
        private void setUpBottomBanner() {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(request);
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
            // Forwards resume and pause to the banner so it resumes and pauses with the screen.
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
            // Cancels the timer so it cannot call onCountdownFinish and start Pause_7 after this
            // activity is destroyed; the banner is released after.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }

}
