/*
 * Runs one timed exercise of the Clases16 HIIT routine. It shows the exercise title and an
 * animated GIF, then counts down 35 seconds as a seconds label and a reversed progress bar, and
 * hands over to Pause_12 when time runs out. Pause, Continue, info, share, the close dialog and
 * back all act through two shared flags, isPaused and isCanceled. Each timer tick checks them and
 * the timer cancels itself when either is set, and Continue builds a fresh timer from the saved
 * timeRemaining. The left and right arrows leave early for Pause_11 or Pause_12. Spoken cues go
 * through TTSManager and the whistle through SoundPool, as the "voz" and "pito" preferences allow.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Null until the end of onCreate. The listeners that speak only run after a click, by which
     * time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Title shown on screen and sent to the detail screen. The left arrow speaks it again.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken by the right arrow and by onCountdownFinish before
     * Pause_12 opens.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    /**
     * True while the workout is halted. Pause, info, share, close and back set it, and only
     * Continue clears it. The running timer is not cancelled directly: its next tick sees this
     * flag and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by either arrow or the exit button of the close dialog,
     * so the timer stops and onFinish cannot also start Pause_12. Continue clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Written only by onTick, so it holds the value of the last tick before a pause. It is 0 until
     * the first tick arrives.
     */
    private long timeRemaining = 0; // variable para almacenar el tiempo restante
    /**
     * Full exercise length in seconds. It also sets the divisor for the progress value, so
     * changing it rescales the bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog halts the GIF and sets isPaused, so the timer cancels on
                // its next tick. The user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_16);
        // The description uses the same string resource as the name, so the detail screen receives
        // the same text twice.
        ejercicioDesc = getResources().getString(R.string.trx_16);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "trx_16.gif";
        ejercicioVideo = "1KuN8DEI60E";
        ejercicioNext = getResources().getString(R.string.trx_26);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. An IOException is swallowed,
        // which leaves the view empty while the countdown and buttons still work.
        try {
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Effectively final copies, so the anonymous click listener below can capture them.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btInfo = findViewById(R.id.info);
        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise data. isPaused stays set, so the
                // countdown remains stopped on return until Continue is pressed.
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" and "pito" switches, which are read before each
        // spoken cue and before the whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35 seconds. The first timer then runs 35 * 1000 = 35000 ms.
        String timerDurationSeconds = "35";
        duration = Integer.parseInt(timerDurationSeconds);

        // setUpBottomBanner loads the ad into this field, so it must be assigned first.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btContinue = findViewById(R.id.continuar);
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is ignored unless paused, so repeated taps cannot stack a second
                // timer on a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still exist if it has not ticked since the pause. Cancelling
                // it first keeps a single timer writing timeRemaining. The new one starts from the
                // saved value, so a pause at 20400 ms resumes with a 20400 ms countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // iniciar el contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage. The divisor is 35 * 10 = 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // A timer stopped by a pause or by leaving does nothing at its end, so
                        // Pause_12 opens only after an uninterrupted finish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so the cue is spoken unless the setting was turned off.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView btPause = findViewById(R.id.pausa);
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, but the timer only notices isPaused on its next tick. Its
                // last timeRemaining is kept for Continue.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels and onFinish cannot open
                // a pause screen as well.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioName;
                    // The pause phrase and the exercise name are joined directly, with no
                    // separator added here.
                    ttsManager.initQueue(mensaje1 + mensaje2);
                }
                // The left arrow goes back to Pause_11 and announces the current exercise again,
                // while the right arrow and the natural end both go to Pause_12 and announce
                // ejercicioNext.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // No transition animation is played. finish then drops this screen from the back
                // stack, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioNext;
                    ttsManager.initQueue(mensaje1 + mensaje2);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btClose = findViewById(R.id.buttonClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, and the object is not kept. The GIF
                // and timer are halted behind it.
                new MainActivity11.DialogCerrarRutina(MainActivity11.this);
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
                // The workout is paused before the store link is handed to the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up before the first timer starts. The click listeners that use it only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 35 * 1000 = 35000 is widened to long for the timer.
        long millisInFuture = duration * 1000;
        // First countdown, with a 100 ms tick interval. Its body matches the one Continue creates.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                } else {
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
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again. It leaves isPaused and
        // the timer as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks through the close dialog and halts the workout in
        // the meantime.
        new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. The X, the continue button, back or an outside
     * tap only dismiss it, and the workout stays paused until Continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // buttonSalir is the exit choice and buttonContinuar the stay choice. The local names
            // btNo and btYes map to them in that order.
            ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
            Button btNo = dialog.findViewById(R.id.buttonSalir);
            Button btYes = dialog.findViewById(R.id.buttonContinuar);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // Closes every activity in this task before opening Clase16Activity, so back
                    // cannot return into the routine. isCanceled is set first so the timer stops
                    // and cannot launch Pause_12 afterwards.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase16Activity.class);
                    startActivity(intent);
                }
            });
            btYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown from the constructor, so creating the object is all a caller needs to do.
            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero: it clears the bar, plays the whistle and speaks the
     * next exercise if those settings allow, then replaces this screen with Pause_12. Both "pito"
     * and "voz" default to true when never set.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small value above 0.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
            String mensaje1 = getResources().getString(R.string.pausa);
            String mensaje2 = ejercicioNext;
            ttsManager.initQueue(mensaje1 + mensaje2);
        }
        // Same target as the right arrow. finish removes this screen, so back from the pause
        // cannot reach a finished countdown.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener changes nothing.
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
        // The banner is paused and resumed along with the activity.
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
        // Cancels any timer still running, so it cannot reach onFinish and open Pause_12 after the
        // activity is destroyed. The banner is released afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
