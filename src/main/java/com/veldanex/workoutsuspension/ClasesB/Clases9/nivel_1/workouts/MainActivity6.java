/*
 * Runs one timed exercise step of a workout. It shows a looping GIF from assets and counts down 25
 * seconds in a text view and a progress bar. When the countdown ends it whistles, speaks a prompt
 * and opens Pause_7. The flags isPaused and isCanceled are shared by every click handler and timer
 * callback: a handler that sets one makes the running timer cancel itself at its next tick and
 * stops its onFinish from navigating. Resuming builds a fresh timer from timeRemaining, and side
 * buttons or the exit dialog leave this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Stays null until the end of onCreate; click handlers that speak can only run after onCreate
     * returns, so they see the initialized manager.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Set by every handler that interrupts the exercise and cleared only by the continue button;
     * the timer callbacks read it to stop ticking and to skip navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the step as abandoned by the side buttons or the exit dialog; like isPaused, only the
     * continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick, so a resumed countdown restarts from the value
     * last displayed, for example 13400 (shown as 13).
     */
    private long timeRemaining = 0;

    /**
     * Countdown length in seconds and also the base of the progress divisor: 1000 * duration /
     * (duration * 10) is always 100, so the bar starts at 100 for any length.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the dialog opens keeps the countdown from running out while the
                // info is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(MainActivity6.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {

            // The GIF view takes raw bytes, so the whole asset is read into memory; if it cannot
            // be read the view stays empty but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // The GIF is simply not shown if the asset cannot be read
        }

        // Final local copies of the fields for the detail intent built in the listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento = new Intent(MainActivity6.this, DetailActivityClases.class);

                intento.putExtra("titulo", titu);
                intento.putExtra("desc", des);
                intento.putExtra("gif", g);
                intento.putExtra("video", v);
                startActivity(intento);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 25 seconds here; the default preferences are consulted only for
        // the "voz" and "pito" switches.
        String timer = "25";

        duration = Integer.parseInt(timer);

        ImageView[] imageViews = new ImageView[7];
        imageViews[0] = findViewById(R.id.ejer9);
        imageViews[1] = findViewById(R.id.ejer10);
        imageViews[2] = findViewById(R.id.ejer11);
        imageViews[3] = findViewById(R.id.ejer12);
        imageViews[4] = findViewById(R.id.ejer13);
        imageViews[5] = findViewById(R.id.ejer14);
        imageViews[6] = findViewById(R.id.ejer15);

        // Hides all seven of these images for this step.
        for (ImageView imageView : imageViews) {
            imageView.setVisibility(View.GONE);
        }

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring clicks while running prevents a second timer from being started
                // alongside the active one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long startTime = timeRemaining;

                // The old timer normally cancelled itself on its first tick after the pause;
                // cancelling again covers a resume that comes before that tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scaling as the first timer: with duration 25 the divisor is
                            // 250, so 12500 ms left gives 50.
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

                // "voz" defaults to true, so speech is on unless the preference was explicitly
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
            }
        });

        final ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }

                // The timer is not cancelled here; its next onTick sees the flag and cancels
                // itself, leaving timeRemaining at the previous tick's value.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the old timer at its next tick and keeps its onFinish
                // from also opening Pause_7 after this screen is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    speakText = speakText + ejercicioName;
                    ttsManager.initQueue(speakText);
                }

                // overridePendingTransition(0, 0) removes the transition animation, and finish()
                // drops this step from the back stack.
                Intent intento = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intento);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    speakText = speakText + ejercicioNext;
                    ttsManager.initQueue(speakText);
                }

                // Same destination as the natural end of the countdown, so skipping ahead and
                // finishing lead to the same pause screen.
                Intent intento = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intento);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; after it is dismissed the
                // countdown stays paused until the continue button is used.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sharing also pauses, so after returning from the chooser the continue button is
                // needed to restart the countdown.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, the bar shrinks toward the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 gives 25000 ms for the first countdown.
        long time = duration * 1000;

        // This first timer starts as soon as the screen is created; its callbacks match the ones
        // the continue button recreates.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 24999 ms shows 24 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // An interrupted timer does not advance the workout even if it reaches its end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, regardless of isPaused; the
        // countdown itself is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; the instance is not kept, and the dialog lives
     * on through its listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back just dismisses it, like the close
            // icon and the continue button.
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
                    // The flag is set first so a pending onFinish does nothing; finishAffinity
                    // closes this activity and those below it with the same affinity before
                    // Clase9ActivityNivel_1 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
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

    private void onCountdownFinish() {

        // The last tick can leave a small value such as 1, so the bar is zeroed explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false; it defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String speakText = getResources().getString(R.string.pausa);
            speakText = speakText + ejercicioNext;
            ttsManager.initQueue(speakText);

        }

        // Without animation, and this step is finished so back from the pause screen does not
        // return here.
        Intent intento = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intento);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // The request is built with the test device constant; the listener callbacks are left
        // empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers a banner that was never
        // found.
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
        // Cancelling the timer here keeps its callbacks from running against the views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
