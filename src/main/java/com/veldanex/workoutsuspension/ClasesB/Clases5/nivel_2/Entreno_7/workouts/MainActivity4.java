/*
 * Runs one timed exercise screen of a suspension-training workout: it shows the exercise's
 * animated GIF, counts down from 40 seconds with a text timer and progress bar, and on finishing
 * or skipping moves on to a pause screen. The countdown callbacks and every button handler share
 * two flags, isPaused and isCanceled, which make a running timer cancel itself on its next tick.
 * Resuming builds a fresh timer from the last remaining time recorded by the old one. Spoken cues
 * through TTSManager and a whistle are each switched on by a SharedPreferences boolean that
 * defaults to true, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and skip actions. Each running timer checks it on every
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving for another screen or exiting the routine. It stops a timer even after
     * isPaused has been cleared.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an active tick. The continue button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. The progress formula divides by it, so it must stay above
     * zero.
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

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // boton de informacion
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and flags the pause before opening the info dialog, so the countdown
        // halts on its next tick while the dialog is up.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(MainActivity4.this);
            }
        });

        // Name and description both come from the same string resource. ejercicioNext is the name
        // spoken when announcing the next exercise after a skip forward or finish.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_18);

        // The shared layout holds more exercise-icon slots than this screen uses, so the unused
        // ones are hidden.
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


        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. An IOException is
        // caught with no action, which leaves the view with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras. The countdown is paused
        // first and stays paused when the user returns.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);

            }
        });

        // Two keys are read from the default preferences: "voz" turns the spoken cues on and
        // "pito" turns the whistle on. Both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping it during a running countdown does not start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingTemp = timeRemaining;
                // Cancels the old timer before replacing it. isPaused has just been cleared, so
                // the old timer's tick check would no longer stop it, and two timers would drive
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement runs for the saved remaining time. Its callbacks repeat the
                // initial timer's logic, so changes to one should be made to both.
                countDownTimer = new CountDownTimer(timeRemainingTemp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a progress value from 100 down to 0. With
                            // duration 40 the divisor is 400: 40000 ms gives 100 and 20000 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz",true)) {
                    String voz_contando = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz_contando);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag. The timer itself stops at its next tick, and timeRemaining
                // keeps the last ticked value for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String voz_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz_pausa);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so the timer cannot reach onCountdownFinish after this screen
                // has moved back to Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String voz_ejercicio = getResources().getString(R.string.pausa);
                    voz_ejercicio = voz_ejercicio + ejercicioName;
                    ttsManager.initQueue(voz_ejercicio);

                }

                Intent i = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(i);
                // Removes the transition animation, and finish() takes this screen off the back
                // stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward follows the same path as finishing naturally: it announces the
                // next exercise and opens Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                String voz_pausa = getResources().getString(R.string.pausa);
                String next_voz = ejercicioNext;
                ttsManager.initQueue(voz_pausa + next_voz);}

                Intent i = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Buttons - regresar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The pause flag then stops the
                // countdown while it is open.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Buttons - compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store link through the system chooser. The timer
                // is paused first.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);

                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // get views
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar fills from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is created here, after the button handlers that call it were registered.
        // Those handlers only run on user taps, which happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms of countdown. The 100 ms interval refreshes the label and bar
        // ten times a second.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside a tick is how pause and skip stop this timer, since they
                // never hold a reference to cancel it directly.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that was paused or cancelled from opening Pause_5 after another
                // action has already taken over.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, but only the continue
        // button restarts the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Before leaving activity - cerrar
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a custom exit dialog in its constructor. Only "Salir" leaves the routine.
     * The other two buttons just dismiss it, leaving isPaused set, so the countdown stays stopped
     * until the continue button is used.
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

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the countdown first. finishAffinity() then clears this task's
                    // activities before the routine's entry screen Clase5Nivel2Entreno7 is started
                    // fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class);
                    startActivity(i);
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
     * Reached only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * optional whistle and voice cue, and replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String voz_pausa = getResources().getString(R.string.pausa);
            String next_voz = ejercicioNext;
            ttsManager.initQueue(voz_pausa + next_voz);}

        Intent i = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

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
        // Null checks guard the banner calls, which forward the activity's resume and pause to the
        // ad view.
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
        // Cancels any timer still running so that it cannot tick or finish after the activity is
        // destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
