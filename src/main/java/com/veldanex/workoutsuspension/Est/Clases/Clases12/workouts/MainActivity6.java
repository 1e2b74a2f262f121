/*
 * Runs one timed exercise of a workout class. It shows the exercise title and a looping GIF,
 * counts down 25 seconds with a text readout and a progress bar, and then moves on to a pause
 * screen. The click handlers and the timer callbacks share two flags, isPaused and isCanceled. The
 * handlers only set these flags, and the running timer stops itself on its next tick. Continue
 * rebuilds the timer from timeRemaining, the value the last tick stored. The screen is left when
 * the timer finishes, through the left or right buttons, or through the exit dialog, and each of
 * these finishes this activity. Spoken cues and the whistle depend on the "voz" and "pito"
 * preferences, which both default to on.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 25 in onCreate. It gives the starting milliseconds and
     * also the divisor that scales the progress value.
     */
    private int duration;
    /**
     * Set by every control that halts the exercise. A tick that sees it true cancels the timer,
     * and continue clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity is leaving for another screen. Like isPaused, it stops ticks and makes
     * onFinish skip onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue starts its new timer
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private TextView textView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Passed to the banner's ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Sets the title, GIF asset, video id and next exercise name for this screen. The first
        // four go to the detail screen, and the next name is spoken when leaving toward Pause_15.
        ejercicioName = getResources().getString(R.string.est_54);
        ejercicioDesc = getResources().getString(R.string.Desc_est_54);
        ejercicioGif = "est_54.gif";
        ejercicioVideo = "Xwr91DKy9-k";
        ejercicioNext = getResources().getString(R.string.est_60);

        // The shared exercise layout has more icon slots than this screen uses, so ejer8 through
        // ejer15 are hidden here.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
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
        image.setImageResource(R.drawable.est_clases_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the GIF from the app assets into a byte array. If opening or reading fails, the
        // exception is swallowed and the view shows no animation.
        try {
            byte[] Bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(Bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        // These effectively final copies are captured by the info click handler below.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        // Opening the details stops the GIF and pauses the timer. After returning, the user must
        // press continue to resume the countdown.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("25");

        // Setup banner ads in the bottom of the view
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner before any timer starts.
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue during a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels the previous instance before the reference is replaced, so only one
                // timer is held at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts from timeRemaining, but progress still divides by duration
                // * 10. The bar therefore resumes at the same fraction of the full 25 seconds: for
                // example, 12500 ms left gives 12500 / 250 = 50.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or cancelling only sets a flag, and the next tick calls cancel().
                        // timeRemaining therefore holds the value from the last tick that ran, and
                        // continue restarts from that value.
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
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                //llamada a voz
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String mytext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mytext);
                }
            }
        });

        // Pause speaks its cue and then sets the flag. The timer itself is not cancelled here.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //llamada a voz
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String mytext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mytext);
                }
                isPaused = true;
            }
        });

        // Left button: stops the timer through the flags and announces the current exercise name.
        // It then opens Pause_6 with no transition animation and finishes.
        ImageView buttondiag = findViewById(R.id.left);
        buttondiag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //llamada a voz
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String mytext = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioName;
                    ttsManager.initQueue(mytext + ejNext);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button: same steps as the left one, but it announces ejercicioNext and opens
        // Pause_15, the same screen a finished countdown reaches.
        ImageView buttondiag2 = findViewById(R.id.right);
        buttondiag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //llamada a voz
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String mytext = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    ttsManager.initQueue(mytext + ejNext);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the exit dialog and pauses. Unless the user leaves through Salir, the timer stays
        // stopped until continue is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The workout stays
                // paused afterwards.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, which mirrors the direction in which the bar drains as its value
        // drops.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click handlers are registered but before any of them can run, since
        // clicks are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds gives 25000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 24950 ms reads 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 250, so 25000 ms maps to 100, and the value falls by one
                    // every 250 ms toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was stopped through the flags does nothing here. Only an
                // uninterrupted countdown leaves through onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again, such as after
        // returning from the detail screen. The timer stays paused until continue is pressed.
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

    /**
     * Reached only from the onFinish of a timer that was neither paused nor cancelled. It clears
     * the bar, plays the whistle if "pito" is on, and speaks the pause cue followed by the next
     * exercise name if "voz" is on. It then opens Pause_15 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //llamada a voz
        boolean sound2 = sharedPref.getBoolean("voz", true);
        if (sound2) {
            String mytext = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(mytext + ejNext);
        }
        //Intent de salida
        Intent intent = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device. The listener callbacks are
        // empty, so load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels the timer held in countDownTimer as the activity is torn down, along with the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. Close and continue only dismiss it and leave the workout paused,
     * so the user must press continue to restart the timer. Salir marks the timer cancelled,
     * opens Clase12Activity, dismisses the dialog and finishes this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses the dialog, which likewise leaves the workout
            // paused.
            dialog.setCancelable(true);
            // A transparent window background means only the custom layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The paused timer would stay inert even without this flag; it is set as well
                    // before the dialog is dismissed and this activity finishes.
                    isCanceled = true;
                    // Starts Clase12Activity with the application context. The dialog is dismissed
                    // before the activity finishes, so the dialog window is closed first.
                    Intent intent = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
