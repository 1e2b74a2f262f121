/*
 * Runs one timed exercise screen of the class-14 routine. onCreate fills in the exercise, loads
 * its GIF from assets, wires the controls and starts a 20-second countdown that updates a label
 * and a progress bar every 100 ms. The shared isPaused and isCanceled flags are the only way to
 * stop it: a tick that sees either flag cancels the timer, and the continue control builds a fresh
 * timer from the saved timeRemaining. When time runs out, or the user skips back or forward, the
 * activity announces the next step by voice if enabled, opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.DialogInfoClases14NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases14.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state for a single exercise. The voice and whistle settings are read from
 * default shared preferences on each use, not cached.
 */
public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is used for the initial timer and as the divisor scale in the
     * progress calculation of both timers.
     */
    private int duration;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Set by every control that leaves or interrupts the exercise. Running timers check it on each
     * tick and cancel themselves, so setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this marks the exercise as abandoned (skip or exit). Only the continue
     * control clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. It starts at 0 and is
     * overwritten only by running ticks, so it holds the value from just before a pause.
     */
    private long timeRemaining = 0;




    /**
     * Order matters here: progressBar, textView and ttsManager are assigned before the first timer
     * starts, because its ticks and the voice calls in the listeners use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The next-exercise name is read from the same string resource as the current name.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z78);


        // The shared layout has slots for several exercises. Slots 9 to 15 are hidden for this
        // routine.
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


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_14);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //SecondarioGif using GifImageView

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory and handed to the view as bytes. If the asset cannot
        // be opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // These final copies are what the info listener captures and sends as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //SecondarioEquipamiento
        ImageView ejer1 = findViewById(R.id.ejer2);
        // The equipment icon is set on the view with id ejer2, although the local variable is
        // named ejer1.
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preference lookups below default to true, so voice and whistle are on until the user
        // turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, which makes the first timer run for 20000 ms.
        duration = Integer.parseInt("20");


        // Opening the info dialog or the detail screen sets isPaused, which stops the countdown;
        // the user must press continue to resume.
        ImageView buttonInfoclases14 = findViewById(R.id.buttonInfoClases);
        buttonInfoclases14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Obtener el tiempo restante del temporizador
                long millisInFuture = timeRemaining;

                // Any earlier timer is cancelled before it is replaced, so only one timer drives
                // the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started from the saved remainder instead of resuming the old one.
                // For example, pausing at 12400 ms resumes a 12400 ms countdown.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This scales the remaining time to a 0–100 value. With duration 20
                            // the divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 199
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                        } else {
                            // Cancelling from inside onTick is how a pause or skip actually halts
                            // this timer. The label and bar keep the last values shown.
                            cancel(); // Cancela el temporizador
                        }
                    }
                    public void onFinish() {
                       // Prevents a timer that reaches zero just after a pause or skip from moving
                       // on to the next screen.
                       if (isPaused || isCanceled) return;
                       onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Only sets the flag. The running timer notices it on its next tick and cancels itself.
        ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Skipping marks the exercise canceled so that no pending tick or finish of the timer acts
        // after the screen is replaced.
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioName;

                    ttsManager.initQueue(text + ejerc);
                }

                // Back and forward skips open different pause activities. Both transitions are
                // unanimated, and this activity finishes so it is not left on the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // The forward skip announces the next exercise name, while the backward skip
                // announces the current one.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioNext;

                    ttsManager.initQueue(text + ejerc);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Both this control and the system back key open the same confirm-exit dialog and pause
        // the countdown.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Configurar el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180);
        // Obtener una referencia al TextView
        textView = findViewById(R.id.timer);

        // Created before the first timer starts. Click handlers call initQueue on it, and clicks
        // can only happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Configurar el temporizador
        long millisInFuture = duration * 1000;
        // This is the initial run of the same tick logic the continue control uses: 100 ms ticks,
        // with the seconds label showing whole seconds rounded down (19999 ms shows 19).
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                } else {
                    cancel(); // Cancela el temporizador
                }
            }

            // This is the only path to onCountdownFinish for the initial run. It is skipped when
            // paused or canceled.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        // Iniciar el temporizador
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation ();
    } // onStart()

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation ();
    } // onStop()

    /**
     * Replaces the default back behaviour: instead of leaving, it asks for confirmation and pauses
     * the exercise.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only when a timer runs to zero unpaused. It forces the bar to 0, because the last
     * tick can leave a small positive value.
     */
    private void onCountdownFinish() {

        progressBar.setProgress (0);
        // The whistle and the voice announcement are independent settings; either, both or neither
        // may play before the transition.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el sonido de silbato al final del descanso

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String text = getResources().getString(R.string.pausa);
            String ejerc = ejercicioNext;
            ttsManager.initQueue(text + ejerc);
        }
        // Natural completion goes to the same pause screen as the forward skip, without animation,
        // and closes this one.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }  //onCountdownFinish()

    /**
     * Loads an ad into the bottom banner. Both listener callbacks are empty, so ad events do not
     * affect the exercise.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ad library.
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
    } // setUpBottomBanner()

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Banner pause and resume follow the activity lifecycle. The null check covers calls made
        // before the banner is looked up.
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

    /**
     * The timer is cancelled here so no tick touches views after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The constructor builds and shows the dialog itself; callers create an instance and drop the
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown resumes only through the activity's continue control.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(MainActivity2.this.getApplicationContext(), Clase14Activity.class);
                    startActivity(intent);
                }
            });
            // Like the close icon, this leaves the countdown stopped until the activity's continue
            // control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
