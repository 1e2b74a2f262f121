/*
 * Shows one timed exercise of a level-3 routine: it loads the exercise's GIF from assets, sets its
 * title and image, and runs a 60-second countdown that updates a text counter and a progress bar.
 * When the countdown reaches zero it may whistle and speak the next exercise, then replaces itself
 * with Pause_6. The isPaused and isCanceled flags are shared by every button handler and the timer
 * callbacks, and timeRemaining holds the last tick so Continue can rebuild a timer from there. The
 * arrows jump to Pause_5 or Pause_6, close and back open an exit dialog, and the bottom banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving forward to
     * Pause_6, and ejercicioName is spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; besides sizing the first timer, it is the base for the progress
     * divisor in both tick handlers.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back; while true, a running timer cancels itself on its
     * next tick and its finish is ignored.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or exit), so stray ticks or a late finish cannot
     * start another navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent accepted tick; Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so the layout and timer are not rebuilt by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases1Nivel3 dialogInfoClases1Nivel3 = new DialogInfoClases1Nivel3(MainActivity5.this);

            }
        });
        /*-------Nombre, descripci√≥n, video----*/

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are read from the assets folder; if the asset cannot be read the exception
        // is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous click listener below can capture them for the
        // detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds, so the first timer runs for 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*----botones------*/

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue only acts on a paused timer; while counting it does nothing, so two
                // timers never run at once.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts milliseconds left into the percentage of the full duration
                            // left: with duration 60 the divisor is 600, so 30000 ms gives 50 and
                            // 60000 ms gives 100.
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

                // The "voz" preference defaults to true, so speech is on unless the user turned it
                // off; the same holds for every check of it here.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the timer notices it on its next tick and cancels
                // itself, keeping timeRemaining at the last accepted value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
                isPaused = true;

            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are raised before leaving so the running timer neither ticks nor
                // reaches onCountdownFinish after this screen hands off to the pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textToSay + ejercicioName);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);

                // Zero animations make the swap to the pause screen instant, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textToSay + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Creating the dialog object builds and shows it; the timer stays paused
                // afterwards, and the dialog's Continue button does not restart it.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser after pausing the
                // exercise.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite end as the percentage falls.
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached, but they only run after onCreate returns, so
        // they always see an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First timer for the full duration; its tick and finish logic mirrors the timer that
        // Continue builds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // A timer stopped by pause or cancel may still report finish, so this guard keeps
                // it from moving on.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses instead of closing the screen directly.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled, and moves on to the Pause_6 screen,
     * just as the right-arrow button does.
     */
    private void onCountdownFinish() {

        // Clears the bar so it shows empty at the hand-off, since the last tick may have left a
        // small value.
        progressBar.setProgress(0);

        // The "pito" preference, default true, decides whether the whistle plays.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSay = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textToSay + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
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
        // Cancelling here stops ticks and onCountdownFinish from touching views or starting
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        /**
         * Builds a title-less dialog with a transparent background; both the X icon and Continue
         * only dismiss it, leaving the exercise paused.
         */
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Sets isCanceled first so no pending timer callback navigates while the
                    // routine is being closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, then opens the
                    // level-3 routine screen as the only one left.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
