/*
 * Runs a ten second get-ready countdown before one exercise, then opens the exercise screen
 * MainActivity15. onCreate loads the exercise title, GIF and detail data, then starts a
 * CountDownTimer that updates the seconds text and a rotated progress bar every 100 ms. It also
 * wires buttons that pause, resume, skip left or right, share, or leave the routine. Buttons never
 * stop the timer directly; they set the shared isPaused or isCanceled flags, and the timer cancels
 * itself on its next tick. timeRemaining keeps the last ticked value so resume can start a fresh
 * timer from it. Whistle and spoken cues follow the "pito" and "voz" preferences, both on by
 * default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {


    /**
     * ejercicio0Name is spoken only by the left button. ejercicioName is the screen title and is
     * spoken on finish and by the right button.
     */
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Passed as a test device id to the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    /**
     * Set by every control that halts or leaves the countdown. It is read on each tick and in
     * onFinish, and it must be true for the continue button to act.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, exit dialog) so a pending tick or finish does
     * nothing. Only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Resume restarts from this value, so
     * the time between that tick and the pause, at most about 100 ms, is counted again.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and closing that dialog does not
                // resume it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_15.this);
            }
        });

        // DATA ///////////////////////////////////////////////////////////////// SIGUIENTE EJERCICIO
        ejercicio0Name = getResources().getString(R.string.trx_19);
        // DATA ////////////////////////////////////////////////////////////////////////////// ACTUAL EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s"; // SOLO EL ID
        // DATA TOOLBAR ////////////////////////////////////////////////////////////// TOOLBAR TODAS LAS RUTINAS
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // DATA GIF ///////////////////////////////////////////////////////////////////////////////////////// GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifInputStream;
        try {
            // A missing or unreadable GIF asset is swallowed, leaving the view empty while the
            // countdown still runs.
            gifInputStream = getAssets().open(ejercicioGif); // NOMBRE DEL GIF
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red color resource.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);
        /////////////////////////////////////////////////////////// DATA CAMBIAR DE ACTIVIDAD/////////////////////////////////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen pauses the countdown; it stays paused on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ADMOB BOTTOM BANNER //////////////////////////////////////////////////////////////////////// ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ///////////////////////////////////////////////////////////////////////////////////////////// VECTOR PAUSE CONTINUE STOP
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        ///////////////////////////////////////////////////////////////////////////////////////// PREFERENCIAS //
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ////////////////////////////////////////////////////////////// DURATION ENTRE ECERCICIOS//
        String ejer = "10";
        // duration is in seconds. It sets the timer length (10 * 1000 = 10000 ms) and the progress
        // scale in onTick.
        duration = Integer.parseInt(ejer);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////// PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the side from which the falling progress value drains.
        progressBar.setRotation(180);
        ////////////////////////////////////////////////////////////////////////////////////////////////////////// TEXT TIME
        textView = findViewById(R.id.timer);
        /////////////////////////////////////////////////////////////////////////////////////// TEXT TO SPEECH //
        ttsManager = new TTSManager();
        // Initialised here because initQueue is called later from the timer and button callbacks.
        ttsManager.init(this);
        //////////////////////////////////////////////////////////////////////////////////////////// CUENTA ATRAS //
        // 10 sec timer
        long miliSecTime = duration*1000;

        // Ticks every 100 ms. This instance only serves the first run; resume builds a replacement
        // rather than restarting it.
        countDownTimer = new CountDownTimer(miliSecTime, 100) {

            public void onTick(long millisUntilFinished) {

                // When paused or cancelled, the tick cancels the timer instead of updating the UI,
                // so a flag change takes effect within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time as a percentage. With duration 10 the divisor
                    // is 100, so 7300 ms left gives 73, while the text shows 7 because the seconds
                    // are truncated.
                    int percentage = (int) (millisUntilFinished / (duration* 10));
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;
                } else
                    cancel();

            }

            public void onFinish() {
                // This check stops a timer that ends after the user paused or left from whistling
                // or launching the exercise screen.
                if (isPaused || isCanceled) return;
                ///////////////////////////////////////////////////////////////////////////////////////////// PREFERENCES // PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                ///////////////////////////////////////////////////////////////////////////////////////////// OPTIONS // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this,
                        MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen does not return here.
                finishAffinity();

            }
        }.start();

        ////////////////////////////////////////////////////////////////////////////////////////////////// CLOSE EXIT
        ImageView imageView1 = findViewById(R.id.buttonClose);
        /// CERRAR RUTINA
        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////// SHARE
        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ////////////////////////////////////////////////////////////////////////////////////////////////// CONTINUAR
        ImageView imageView2 = findViewById(R.id.continuar);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentence);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled in case it has not ticked since the pause and so has
                // not cancelled itself yet.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer. The percentage still divides by duration *
                // 10, so the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration* 10));
                            progressBar.setProgress(percentage);

                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        ///////////////////////////////////////////////////////////////////////////////////////////// OPTIONS // VOZ
                        if (sharedPref.getBoolean("voz", true)) {
                            String sentence = ejercicioName;
                            ttsManager.initQueue(sentence);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this,
                                MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////// PAUSE
        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag changes here. The running timer cancels itself at its next tick,
                // and timeRemaining keeps the value that resume will use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);
                }
            }
        });


        /////////////////////////////////////////////////////////////////////////////////////////////// LEFT
        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the old timer neither updates the screen nor navigates
                // while MainActivity7 starts. Plain finish leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;
                ///////////////////////////////////////////////////////////////////////////////////////////// OPTIONS // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicio0Name;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(Pause_15.this,
                        MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////////////// RIGHT
        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity15, announcing
                // ejercicioName as a normal finish would but without the whistle.
                isPaused = true;
                isCanceled = true;
                ///////////////////////////////////////////////////////////////////////////////////////////// OPTIONS // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(Pause_15.this,
                        MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////// PAUSE RESUME
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is hidden; the countdown itself is not affected by
        // this method.
        gifImageView.stopAnimation();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////// BACK X CERRAR
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG CERRAR RUTINA ///////////////////////////////////////////////////////////////////// CERRAR DIALOGO //
    private class DialogCerrarRutina{
        /**
         * An inner class, so its buttons can set isCanceled and finish the enclosing activity.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps any pending timer callback from navigating after
                    // this screen has been finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismisses only. The countdown stays paused until the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////// ADMOB BANNER //
    private void setUpBottomBanner() {
        // The request carries the DEVICE_ID test device id and is loaded into the bottom banner
        // once, from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Remove for release
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity lifecycle; the null checks
        // cover callbacks before onCreate assigned it.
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
        // Cancelling here keeps timer callbacks from touching views or starting activities after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
